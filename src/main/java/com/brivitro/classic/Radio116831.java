/*
 * A list screen for one station's playlist that drives playback through a bound audio service and
 * a bound cache service. The playlist is either built straight from resource arrays or, when it is
 * expandable, obtained from a playlist manager service that loads, expands and saves it and
 * reports back through broadcasts. onStart binds both services and registers three receivers, and
 * onStop saves, unbinds and unregisters, so the services are bound only between those calls.
 * Clicks and menus become intents to the audio service, whose broadcasts flow back into the title,
 * time, seek bar and buttons. Track info is fetched by background tasks and shown in a dialog.
 */
package com.brivitro.classic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Shows the station's playlist and controls playback through the AudioService.
 */
public class Radio116831 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugEnabled = true;
    /**
     * Shared by all instances. It supplies the action bar style looked up under "list".
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means not read yet. onCreate fills it once from ShareHelper, and it is then passed to the
     * action bar, theme and station-name lookups.
     */
    int themeId = -1;

    //
    // Toast is used for status messages
    //
    private Toast toast = null;

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheRefreshTask2 loadTask;

    private Radio116831$PlaylistManagerReceiver playlistReceiver;

    //
    // State of the binding to the AudioService
    //
    boolean serviceConnected = false;
    /**
     * Set when bindService is called, before the connection reports back. Together with
     * serviceConnected it prevents a second bind in onStart and tells onStop whether it must
     * unbind.
     */
    private boolean bindRequested = false;

    /**
     * Read again from the preferences on every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    private Radio116831$AudioServiceReceiver audioServiceReceiver;

    AudioCacheService cacheService;
    /**
     * Holds bindService's return value, so it is true only when the system accepted the bind.
     * onStop unbinds only in that case.
     */
    boolean cacheServiceBound;

    private Radio116831$SetRingtoneReceiver ringtoneReceiver;

    //
    // Flags determining which context menu entries are offered
    //
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item from the menu.
     */
    private boolean shareMenuEnabled = false;
    boolean blinkVisible = false;

    private View trackInfoView;
    /**
     * Saved and restored across recreation. onPrepareDialog fills the track info dialog only while
     * this is true, and onCreate then asks for the playlist with max age 0.
     */
    boolean showingTrackInfo;
    /**
     * The texts shown in the track info dialog, filled by setTrackInfo. A null or empty value
     * hides that section's heading, line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the dialog's scroll view. It is captured in onSaveInstanceState and read
     * back in onCreate, defaulting to 0.
     */
    int trackInfoScrollY;
    /**
     * The item whose track info is being fetched, read when dialog 3 is prepared. It is saved in
     * the bundle, and when it is restored as non-null onCreate treats a fetch as under way.
     */
    AudioItem pendingItem;
    /**
     * The background fetch in progress. It is cancelled in onDestroy and cleared when results are
     * posted or an asset cannot be opened.
     */
    TrackInfoTask infoTask;
    /**
     * A live stream's URI is compared with this to decide whether a new HTML fetch is needed. It
     * is saved and restored with the instance state.
     */
    volatile String lastHtml;

    /**
     * List scroll state captured in onRestoreInstanceState. onResume applies it once and then
     * clears it.
     */
    private Parcelable listState;
    /**
     * Added to every list position before it is used as a playlist index, in clicks and in both
     * context menu methods.
     */
    private int playlistOffset;
    /**
     * True for expandable playlists. It decides whether the options menu keeps the refresh item.
     */
    private boolean refreshNeeded;
    private boolean playlistExpandable;
    /**
     * Records a spinner request made while refreshItem was null. onCreateOptionsMenu shows the
     * spinner once the item is found, and the flag survives recreation through the bundle.
     */
    private boolean progressPending;
    /**
     * The live refresh menu item, or null when the menu has not been built or has no refresh item.
     */
    private MenuItem refreshItem;

    //
    // TextViews showing UI output, such as the Now Playing track title and playback position
    //
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundView;
    /**
     * The last text passed to setTrackTitle. It is kept even when the title view is not found,
     * saved in the bundle, and compared with the no-track string by the receivers.
     */
    String statusText;

    /**
     * The playlist this screen shows. The playlist receiver replaces it when the manager reports a
     * loaded or expanded playlist.
     */
    Playlist playlist;

    /**
     * The bound audio service. It is nulled in onDestroy, and every use is guarded by a null
     * check.
     */
    AudioService audioService;

    //
    // Buttons for Play, Pause and Stop
    //
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    /**
     * True only on a fresh start with no saved state. The first refreshListAdapter call that finds
     * the service bound may start playback, and it clears the flag.
     */
    boolean firstLoad;
    private boolean retainingInstance;

    /**
     * Not referenced in this class.
     */
    TrackInfoLoader trackInfoLoader;

    //
    // Handler of the main thread, used to post results of background work
    //
    private final Handler mainHandler = new Handler();

    /**
     * Rotation of the default display captured in onCreate, or -1 when no display was returned.
     */
    private int displayRotation = -1;

    @Override
    public void onBackPressed() {
        // The helper runs before super, which finishes the activity by default.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Sets up the Options menu.
     *
     * @param menu The options menu to be filled.
     * @return The result of the super class call
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Two menus are inflated into one: the list menu, which keeps share only when
        // shareMenuEnabled is set, and the default menu, which keeps refresh only when
        // refreshNeeded is set. refreshItem is replaced on each call, so spinner calls always act
        // on the current menu.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent holds the track text as it was when the menu was built.
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            // A spinner asked for before the menu existed is shown now that the refresh item is
            // known.
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles a selection from the Options menu.
     *
     * @param item The selected option menu item.
     * @return true if the selection was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shuffle items change the mode but leave handled false, so they still pass through
        // ShareHelper and super. Repeat items count as handled only when there is a playlist.
        boolean handled = false;

        switch (item.getItemId()) { // Handle item selection
            case R.id.stop:
                if (audioService != null) {
                    // Stop is sent as a start intent carrying the service's own stop action and
                    // class rather than as a direct method call.
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is stored first because refreshListAdapter restores it after
                // the expanded playlist arrives.
                saveListPosition();
                startPlaylistExpand();
                handled = true;
                break;

            case R.id.share:
                Intent sendIntent = createShareIntent();
                startActivity(sendIntent);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                Toast
                    .makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG)
                    .show();

                handled = true;
                break;

            default:
                break;
        }

        // Items not handled above go to ShareHelper, and then to the superclass.
        if (!handled) {
            handled = ShareHelper.handleOptionsItem(this, item);
        }

        if (!handled) {
            // Call through to super class to allow default logic choice to execute
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 comes from DialogFactory, id 2 is the track info dialog, id 3 is the indeterminate
        // progress shown while track info loads, and any other id goes to super.
        Dialog dialog = null;

        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields and scroll view.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(
                        android.R.string.ok,
                        new DialogDismissClickListener(this))
                    .setOnCancelListener(
                        new DialogCancelListener4(this))
                    .create();
                break;

            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handed to a listener that holds this activity.
                progressDialog.setOnCancelListener(new LoadCancelListener2(this));
            } break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Runs each time dialog 2 is shown, so every field is rewritten from the current trackInfo
        // values rather than from the values of an earlier showing.
        if (id == 2) { // track info
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // A null or empty title shows the track_has_no_title text instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    // Each optional section shows its heading, separator line and text together,
                    // or hides all three when its value is empty. Album, year, stream status and
                    // description repeat the same pattern.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }

                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }

                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }

                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }

                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }

                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }

                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }

                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }

                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll runnable is posted to the scroll view's queue instead
                                // of running now, so it runs after the new description text has
                                // been set.
                                scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }

                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) { // get track info

            // Showing dialog 3 starts the fetch for pendingItem. A file item is read by a metadata
            // task when it is an asset and by a stream task otherwise. A live stream is fetched as
            // HTML only when its URI differs from lastHtml, and otherwise empty stream info is
            // posted at once.
            final AudioItem item = pendingItem;
            if (item != null) {
                if (!item.getType().isLiveStream()) {
                    pendingItem = item;

                    final TrackInfoLoadedListener trackInfoListener = new TrackInfoLoadedListener(this, item);

                    if (item.isAsset()) {
                        // get track info from an asset file

                        final MetadataTask metadataTask = new MetadataTask(trackInfoListener);
                        infoTask = metadataTask;

                        try {
                            String url = item.getUri();
                            // The playlist folder, when present and not empty, prefixes the asset
                            // path. For example, folder "music" and URI "a.mp3" open
                            // "music/a.mp3".
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                url = folder + "/" + url;
                            }

                            metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(url)});
                        } catch (IOException e) {
                            e.printStackTrace();

                            // An asset that cannot be opened clears both fetch fields and posts
                            // EmptyTrackInfoRunnable for the item, so the request does not stay
                            // pending.
                            infoTask = null;
                            pendingItem = null;

                            if (mainHandler != null) {
                                mainHandler.post(new  EmptyTrackInfoRunnable(
                                    this,
                                    item));
                            }
                        }
                    } else {
                        final StreamLoadTask streamInfoTask = new StreamLoadTask(trackInfoListener);
                        infoTask = streamInfoTask;
                        streamInfoTask.execute(item.getUri());
                    }
                } else if (differsFromLastHtml(item.getUri())) { // live stream
                    pendingItem = item;
                    final ItemCallbackAdapter listener = new ItemCallbackAdapter(this, item);
                    final HtmlFetchTask htmlFetchTask = new HtmlFetchTask(listener);
                    infoTask = htmlFetchTask;
                    htmlFetchTask.execute(item.getUri());
                } else {
                    // Nothing new to fetch, so show what we have
                    postTrackMetadata(item, StreamInfo.empty());
                }
            } else {
                // With no pending item, an error runnable is posted instead of starting a fetch.
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoErrorRunnable5(this));
                }
            }
        }
    }

    /**
     * Clears the fetch state before posting, so a later request starts fresh. The display step
     * runs on the main thread through mainHandler.
     */
    void postTrackMetadata(final AudioItem item, final StreamInfo streamMetadata) {
        infoTask = null;
        pendingItem = null;

        if (mainHandler != null) {
            mainHandler.post(new ShowTrackInfoTaskTwo(this, item, streamMetadata));
        }
    }

    /**
     * Fills the track info fields from the item and the stream's metadata.
     */
    void setTrackInfo(final AudioItem item, final StreamInfo streamMetadata) {
        // Only the shared StreamInfo.empty() instance counts as no metadata, because the
        // comparison is by identity. With a song title, the dialog title is the item title, two
        // line separators, then the song title. The status block lists online or offline (online
        // when the status is non-zero), current and unique listeners, peak, max and bitrate, one
        // per line.
        if (streamMetadata != null && streamMetadata != StreamInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            trackInfoShoutcast = new StringBuilder()
                .append(streamMetadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners,
                    streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners())).append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners,
                    streamMetadata.getPeakListeners())).append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners,
                    streamMetadata.getMaxListeners())).append(lineSeparator)
                .append(getString(R.string.metadata_bitrate,
                    streamMetadata.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared, so those sections stay hidden in the dialog.
        // Only the description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are checked again. An EXPANDED status starts a new expansion.
        // A SAVED status asks for a load that accepts a file up to 1000 × 3600 × 24 = 86,400,000
        // ms (one day) old. Any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Radio116831_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
                return;
            }

            if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad((1000L * 3600L * 24L));
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A position that maps to a negative index is ignored, but super is still called.
        int index = position + playlistOffset;
        if (index >= 0) {
            playTrackAt(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Periodically refreshes the playback position shown on the UI.
     */
    Runnable positionUpdater = new ProgressUpdateTaskTwo(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because every findViewById below searches it.
        setContentView(R.layout.audio_list);

        // The controls stub is inflated with the radio controls layout. If inflation returns
        // nothing, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep the id given in their own layout.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                View view = controls.findViewById(R.id.track_title);
                if (view != null) {
                    TextView trackTitleView = (TextView) view;
                    try {
                        // The colour string is parsed at run time. A parse failure leaves the
                        // layout's colour in place.
                        trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            }
        }

        // Configure Play, Pause and Stop buttons

        if (playButton == null) {
            // Each button is looked up only while its field is null, and this activity handles its
            // clicks in onClick.
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ShareHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ShareHelper.setupActionBar(
                actionBar,
                false,
                themeHelper.getStyle(this, "list"));

            ShareHelper.applyTheme(
                this,
                actionBar,
                themeId);
        }

        final ListView listView = getListView();

        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333); // semi-transparent dark gray
        }

        boolean gettingTrackInfo = false;

        // Reads back the keys written by onSaveInstanceState. A missing key gives null, false or
        // the stated default of 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (pendingItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // setTrackTitle is used so that statusText and the title view stay in step.
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        firstLoad = (savedInstanceState == null);

        // While the manager is idle, an expandable playlist is requested from the manager, and a
        // fixed one is built at once from the resource arrays.
        if (!Radio116831_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist
                .isExpandable(
                    this,
                    R.array.Radio116831_track_types,
                    R.array.Radio116831_track_files);

            if (playlistExpandable) {
                refreshNeeded = true;

                // Max age is 0 when a track info dialog was showing or loading, and otherwise
                // 86,400,000 ms (one day).
                long maxAgeMilliSecs =
                    (showingTrackInfo || gettingTrackInfo)
                        ? 0
                        : (1000L * 3600L * 24L);

                requestPlaylistLoad(maxAgeMilliSecs);
            } else {
                // Built from four parallel resource arrays (files, titles, descriptions, types)
                // with repeat off and the current playlist mode, then shown right away.
                playlist = new PlaylistBuilder(this)
                    .setName("Radio116831/radio_playlist_495705_504518_116831")
                    .setResources(
                        this,
                        R.array.Radio116831_track_files,
                        R.array.Radio116831_track_titles,
                        R.array.Radio116831_track_descriptions,
                        R.array.Radio116831_track_types)
                     .setSource(PlaylistSource.AUTOMATIC)
                     .setPlaylistMode(getPlaylistMode())
                     .setRepeatMode(RepeatMode.OFF)
                     .setOwner(getClass().getName())
                     .build();
                refreshListAdapter(listView);
            }
        } else {
            // The playlist manager is currently loading or expanding
            if (savedInstanceState == null) {
                // Only a fresh start works out expandability again. A restored activity keeps the
                // values read from the bundle.
                refreshNeeded = playlistExpandable = Playlist
                    .isExpandable(
                        this,
                        R.array.Radio116831_track_types,
                        R.array.Radio116831_track_files);
            }

            if (Radio116831_PlaylistManager.isExpanding(this)) {
                // An expansion already in flight shows the spinner, which is deferred until the
                // menu exists.
                showRefreshProgress();
            }
        }

        // The volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.init(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Each entry carries its action in the group id and the list position as its item id, and
        // onContextItemSelected reads both back that way. Entries are offered only for a valid
        // playlist index.
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int playableIndex = adapterInfo.position + playlistOffset;
        if (playlist != null && playlist.isValidIndex(playableIndex)) {
            AudioItem item = playlist.getItem(playableIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the item exists. Otherwise a generic header is
                // shown.
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed) {
                // The ringtone entry also needs a phone radio.
                if (isPhoneCapable()) {
                    menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationAllowed) {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // The item id holds the list position, not a menu resource id, so it is shifted by
        // playlistOffset to get the playlist index. An id of -1 goes straight to super.
        int index = item.getItemId();
        if (index != -1) {
            index += playlistOffset;
            switch (item.getGroupId()) {
                case 1: // ringtone
                    // Each sound group checks its flag again, but counts as handled even when the
                    // flag is off.
                    if (ringtoneAllowed) {
                        setAsSoundType(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;

                case 2: // notification sound
                    if (notificationAllowed) {
                        setAsSoundType(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                case 3: // alarm sound
                    if (alarmAllowed) {
                        setAsSoundType(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;

                case 4: // share
                    if (shareAllowed) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String listeningText = buildListeningText(audioItem);
                                // Empty text falls back to listening_to with the station name.
                                if (listeningText.length() == 0) {
                                    listeningText =
                                        getString(
                                            R.string.listening_to,
                                            ShareHelper.getStationName(this, themeId));
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");

                                sendIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG)
                                    .show();
                            }
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG)
                                .show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }

                    handled = true;
                    break;

                case 6: // track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null) {
                            audioItem.getType().isLiveStream();
                            // pendingItem must be set before showDialog(3), because preparing that
                            // dialog reads it to start the fetch.
                            pendingItem = audioItem;
                            showDialog(3);
                        }
                    }

                    handled = true;
                    break;

                case 11: // download & play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Only downloadable items that are not live streams are downloaded.
                            // With the cache service bound the call is direct. Otherwise an intent
                            // starts the service with the URI and AUTOPLAY true; group 12 is the
                            // same with AUTOPLAY false.
                            if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.brivitro.classic.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);

                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;

                case 12: // download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.brivitro.classic.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);

                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;

                case 13: // cancel download
                    // Cancelling needs the bound cache service. Without it, nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }

                    handled = true;
                    break;

                case 14: // play
                    playTrackAt(index);
                    handled = true;
                    break;

                case 15: // play
                    playTrackAt(index);
                    handled = true;
                    break;

                case 16: // pause
                    // Pause and stop act only when this playlist matches the service's and the
                    // index is its current track. Autoplay is switched off before the intent is
                    // sent.
                    if (audioService != null && playlist != null &&
                            (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        final Intent intent = new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }

                    handled = true;
                    break;

                case 17: // stop
                    if (audioService != null && playlist != null &&
                            (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        final Intent intent = new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(intent);
                    }

                    handled = true;
                    break;

                case 18: // clear download progress
                    if (audioService != null && playlist != null) {
                        boolean updateUi = false;

                        // When the service plays this track, it starts over as well as the
                        // stored position being reset. Either way the position is reset to 0 only if the
                        // cache service is bound.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.rewind();
                            if (cacheService != null) {
                                cacheService.setItemPosition(playlist.getItemUri(index), 0);
                            }

                            updateUi = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setItemPosition(playlist.getItemUri(index), 0);
                                updateUi = true;
                            }
                        }

                        // The list is redrawn only when the track was rewound or a stored position
                        // was reset.
                        if (updateUi) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;

                case 19: // delete
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Deletion goes directly to the bound cache service, or through a
                            // DELETE intent carrying the URI when it is not bound.
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.brivitro.classic.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());

                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Cancels pending track info work and releases views.
     */
    @Override
    protected void onDestroy() {
        // The helper runs before super, and the fields are released after it.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        if (infoTask != null) {
            // Cancels a running track info task, clearing both fetch fields so a late result finds
            // nothing pending.
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;

        audioService = null;

        if (backgroundView != null) {
            // The drawables are detached before the view reference is dropped.
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Saves the list position when the activity is paused.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();

        // The scroll position goes to the preferences on every pause, and refreshListAdapter reads
        // it back.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This is only stored here. onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Restores the list state whenever the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /**
     * Allows us to remember certain aspects of the activity on restart.
     *
     * @param savedInstanceState The bundle the state is written to.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The list state is kept both in the bundle and in the field.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (pendingItem != null) {
            // Written only when non-null, so onCreate reads a missing key back as null and treats
            // no fetch as pending.
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }

        savedInstanceState.putString("LastBad7Html", lastHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the dialog only while track info is showing.
        // Otherwise no value is written, and onCreate defaults it to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);

        savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service and registers the broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ShareHelper.updateActionBar(getSupportActionBar(), themeId);

        // The play mode is read again on every start, so preference changes made elsewhere apply.
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);

        // The service is bound once per start cycle, and bindRequested covers the time before the
        // connection callback fires.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent(
                        "com.brivitro.classic.audio.action.START",
                        null,
                        this,
                        AudioService.class);
            intent.putExtra(
                "com.brivitro.classic.extra.PLAYER_TYPE",
                3);
            bindService(intent, playbackConnection, BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound) {
            // cacheServiceBound takes bindService's result, so a refused bind is tried again on
            // the next onStart.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null, and onStop nulls
        // the field after unregistering, so each is registered at most once per start.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brivitro.classic.broadcast.STATE_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
            filter.addAction("com.brivitro.classic.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            final Radio116831$AudioServiceReceiver receiver = audioServiceReceiver =
                new Radio116831$AudioServiceReceiver(this);

            if (receiver != null) {
                registerReceiver(receiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            final Radio116831$SetRingtoneReceiver receiver = ringtoneReceiver = new Radio116831$SetRingtoneReceiver(this);

            if (receiver != null) {
                registerReceiver(receiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brivitro.classic.Radio116831.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.brivitro.classic.Radio116831.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.brivitro.classic.Radio116831.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.brivitro.classic.Radio116831.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.brivitro.classic.Radio116831.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            final Radio116831$PlaylistManagerReceiver receiver = playlistReceiver = new Radio116831$PlaylistManagerReceiver(this);

            if (receiver != null) {
                registerReceiver(receiver, filter);
            }
        }

        // Brings the buttons and the time up to date with whatever service reference is still
        // held. With none, it does nothing.
        refreshPlaybackUi();
    }

    /**
     * Handles unbinding from a running service when the activity is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable) {
            if (!Radio116831_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // unbindService throws IllegalArgumentException for a connection that is not bound, so it
        // is called only while connected or while a bind is pending. Both flags are reset so the
        // next onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(playbackConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            // cacheService is nulled, so context menu actions fall back to starting the cache
            // service by intent.
            cacheService = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The view references are dropped, and later code looks them up again lazily.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        // Ends any blinking and leaves the time visible.
        progressTicker.stop();
        if (timeCurrentView != null) timeCurrentView.setVisibility(View.VISIBLE);
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Records that the instance is being kept across a configuration change. onPause resets
        // the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    private void showToast(String s) {
          // One Toast object is reused, so repeated messages update it instead of creating new
          // toasts. Null or empty text shows nothing.
          if (s != null && s.length() > 0) {
              if (toast == null) {
                  toast = Toast.makeText(Radio116831.this, "", Toast.LENGTH_SHORT);
              }

              if (toast != null) {
                  toast.setText(s);
                  toast.show();
              }
          }
      }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands this playlist to the service and asks it to play from the playlist's
            // current index, or 0 when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    final Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    intent.putExtra(
                            "com.brivitro.classic.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, previous and next go to the service.
                // Otherwise only the local playlist's position moves and the list is redrawn.
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                Radio116831.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                            )
                            .show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                Radio116831.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                            .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE, starting from the
                // mode getPlaylistMode reports.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, based on the stored
                // REPEAT_MODE preference (OFF when absent) rather than on the playlist's own
                // setting.
                RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeat) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Makes the given track current and asks the audio service to play it.
     *
     * @param index The index of the track in the playlist
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            // The index is set on the playlist before the service receives it, so the service sees
            // the chosen track as current.
            playlist.setCurrentIndex(index);
        }

        // The adapter item at the same index is fetched first, so this relies on list positions
        // and playlist indexes lining up.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                final Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
                startService(intent);

                // Clearing the title view makes refreshPlaybackUi take the title from the service
                // again.
                trackTitleView = null;

                // When not yet connected, the same play intent is also used to bind. Otherwise the
                // UI is refreshed at once.
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(intent, playbackConnection, BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Tells whether the device has a phone radio (or the type can't be determined).
     */
    private boolean isPhoneCapable() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // No TelephonyManager counts as capable, and only PHONE_TYPE_NONE counts as lacking a
        // phone radio.
        return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private void setAsSoundType(final int index, final int type) {
        // The checks run in order: external storage mounted, a playlist, a valid item, not a live
        // stream, and a phone radio for ringtones. Each failure shows its own toast. Success
        // starts SetRingtoneService with the item, the playlist folder and the sound type.
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) { // ready for read/write
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast
                            .makeText(
                                Radio116831.this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG
                            )
                            .show();
                    } else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                Radio116831.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                            .show();
                    } else {
                        Intent requestIntent = new Intent(
                            this,
                            SetRingtoneService.class);

                        requestIntent.putExtra(
                            "com.brivitro.classic.SetRingtoneService.AUDIO_ITEM",
                            item);

                        requestIntent.putExtra(
                            "com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());

                        requestIntent.putExtra(
                            "com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE",
                            type);

                        startService(requestIntent);
                    }
                } else {
                    Toast.makeText(
                            Radio116831.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                        .show();
                }
            } else {
                Toast.makeText(
                           Radio116831.this,
                           R.string.error_no_playlist,
                           Toast.LENGTH_LONG)
                    .show();
            }
        } else {
            Toast.makeText(
                    Radio116831.this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG)
                .show();
        }
    }

    private String getSoundTypeName(final int type) {
        String soundTypeName;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                soundTypeName = getString(R.string.alarm_sound);
                break;

            default:
                // Any type other than ringtone, notification or alarm throws, so callers must pass
                // one of those three RingtoneManager constants.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return soundTypeName;
    }

    /**
     * Examples: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)"; a title
     * alone gives "Song". Live-info items get their URL appended after a space. Without a title
     * the URL is used, or "" when there is no URL. A non-empty result is wrapped in the
     * listening_to string; an empty one stays empty so that callers fall back to the station name.
     */
    private String buildListeningText(AudioItem item) {
        String listeningText;

        if (item != null) {
            String trackTitle = item.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                listeningText = trackTitle;
                // Present fields are joined by ", " in artist, album, year order, and empty ones
                // are skipped. For example, album "B" and year "2001" without an artist give "Song
                // (B, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    listeningText += " (";
                    if (hasArtist) {
                        listeningText += artist;
                        if (hasAlbum) {
                            listeningText += (", " + album);
                        }
                        if (hasYear) {
                            listeningText += (", " + year);
                        }
                    } else if (hasAlbum) {
                        listeningText += album;
                        if (hasYear) {
                            listeningText += (", " + year);
                        }
                    } else if (hasYear) {
                        listeningText += year;
                    }
                    listeningText += ")";
                }

                if (item.isRemote()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }

                    listeningText += item.getUri();
                }
            } else { // no Title, so show the URL
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    listeningText = item.getUri();
                } else {
                    listeningText = "";
                }
            }
        } else {
            listeningText = "";
        }

        return listeningText.length() > 0 ? getString(R.string.listening_to, listeningText) : "";
    }

    private Intent createShareIntent() {
        String listeningText = "";

        // An active service's title wins unless it is empty or the no-track text, and a remote
        // current item adds its URI after a space. Otherwise the playlist's current item is
        // described, and the station name is the final fallback.
        if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getTrackTitle();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                listeningText =
                    getString(
                        R.string.listening_to,
                        trackTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isRemote()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }

                    listeningText += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningText = buildListeningText(playlist.getCurrentItem());
        }

        if (listeningText.length() == 0) {
            listeningText =
                getString(
                    R.string.listening_to,
                    ShareHelper.getStationName(this, themeId));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, listeningText);

        return sendIntent;
    }

    void setTimeText(String text) {
        // The view is looked up lazily because onStop and playTrackAt do not keep it, and later
        // calls find it again.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Remembers the status text and shows it as the track title.
     */
    final void setTrackTitle(final String title) {
        // statusText is set even when no title view exists, so onSaveInstanceState still keeps it.
        this.statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Shows the progress spinner on the refresh action, or defers it until the action exists.
     */
    private void showRefreshProgress() {
        // Showing the spinner needs the refresh item. Until it exists, the request is remembered
        // in progressPending.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        // The pending flag is cleared even without a menu item, which cancels a deferred spinner.
        progressPending = false;
    }

    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();

        View firstListItemView = getListView().getChildAt(0);

        // top is the first visible row's offset from the top of the list, for example -30 when
        // that row is scrolled 30 pixels out of view, and 0 when there are no rows.
        int top = (firstListItemView == null)
                ? 0
                : firstListItemView.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top );

                if (playlist != null) {
                    // The playback state and current index are stored with the scroll position
                    // under playerState and currentTrack.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // commit writes synchronously before returning.
                editor.commit();
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist if it is not older than the given age.
     */
    private void requestPlaylistLoad(long maxAgeMilliSecs) {
        Intent intent = new Intent(
            "com.brivitro.classic.Radio116831.PlaylistManager.action.LOAD",
            null,
            this,
            Radio116831_PlaylistManager.class);
        // The same file name is used for load, save and expand, so all three work on one stored
        // playlist.
        intent.putExtra(
            "com.brivitro.classic.PlaylistManager.extra.FILENAME",
            "Radio116831_playlist.json");
        intent.putExtra(
            "com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMilliSecs);
        startService(intent);
    }

    final void startPlaylistExpand() {
        Intent intent = new Intent(
            "com.brivitro.classic.Radio116831.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Radio116831_PlaylistManager.class);

        // A new named playlist is placed in the manager's static current slot before the expand
        // request. The extras name the resource arrays to use and ask for a save afterwards, and
        // the playlist receiver then picks up the manager's current playlist.
        Playlist currentPlaylist =
            new PlaylistBuilder(this)
             .setName("Radio116831/radio_playlist_495705_504518_116831")
             .setSource(PlaylistSource.AUTOMATIC)
             .setPlaylistMode(getPlaylistMode())
             .setRepeatMode(RepeatMode.OFF)
             .setOwner(getClass().getName())
             .build();

        // If no playlist could be built, a toast reports it and the existing playlist is shown
        // again.
        if (currentPlaylist != null) {
            Radio116831_PlaylistManager.setCurrentPlaylist(currentPlaylist);

            intent.putExtra(
                "com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio116831_track_files);

            intent.putExtra(
                "com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio116831_track_titles);

            intent.putExtra(
                "com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio116831_track_descriptions);

            intent.putExtra(
                "com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio116831_track_types);

            intent.putExtra(
                "com.brivitro.classic.PlaylistManager.extra.FILENAME",
                "Radio116831_playlist.json");

            intent.putExtra(
                "com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);

            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG)
                .show();

            ListView list = getListView();
            refreshListAdapter(list);
        }
    }

    void refreshListAdapter(final ListView list) {
        if (list != null) {
            // The adapter is created once and then only given the new playlist, so the list keeps
            // the same adapter instance.
            if (getListAdapter() == null) {
                setListAdapter(
                    new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_radio116831));
            } else {
                // update the adapter so that it will be showing the new playlist
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position saved by saveListPosition, defaulting to the top row at
            // offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // On the first load with the service bound, playback jumps to track 0 when the service
            // is playing, or when it is paused on a different playlist. firstLoad is cleared in
            // either case.
            if (firstLoad && playlist != null && audioService != null) {
                boolean containsServicePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isPlaying() ||
                        (audioService.isPaused() && !containsServicePlaylist)) {
                    playTrackAt(0);
                }

                firstLoad = false;
            }
        }
    }

    /**
     * Hands the new playlist to the audio service, keeping the service's current track
     * selected when the service already plays from a matching playlist.
     */
    void syncServicePlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.prepare();

                // When the service's playlist is not identical to the activity's old one, the new
                // playlist must match it. The service's index is kept if it still names the
                // playing item. Otherwise the playing item is searched for in the new list, first
                // by item and then by URI. For example, if service index 5 holds the playing item,
                // 5 is kept, and an index the new playlist reports as invalid is not applied.
                if (!audioServicePlaylist.isIdentical(playlist)) {
                    if (!audioServicePlaylist.matches(newPlaylist)) {
                        // A new playlist that does not match returns early, leaving the service's
                        // playlist untouched.
                        return;
                    }

                    int currentIndex = audioServicePlaylist.getCurrentIndex();
                    if (currentIndex == -1 ||
                            !AudioItem.isSame(
                                audioServicePlaylist.getItem(currentIndex),
                                audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }

                // The service's playback state is copied whether or not the index was adjusted.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    final void savePlaylist() {
        final Intent intent = new Intent(
            "com.brivitro.classic.Radio116831.PlaylistManager.action.SAVE",
            null,
            this,
            Radio116831_PlaylistManager.class);
        intent.putExtra(
            "com.brivitro.classic.PlaylistManager.extra.FILENAME",
            "Radio116831_playlist.json");

        // The playlist reaches the manager through the static current slot, which must be set
        // before the start intent is sent.
        Radio116831_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    final PlaylistMode getPlaylistMode() {
        // Prefers the activity playlist's mode, then the service's, and falls back to SEQUENTIAL.
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * The mode is applied to the service, to the local playlist and to the REPEAT_MODE preference,
     * which onClick reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode repeat, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeat);
        }

        SharedPreferences preferences = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void setPlaylistMode(PlaylistMode mode, final String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        // The service's playlist object is updated as well, since it can be a different object
        // from the local one. The mode is stored under PLAYLIST_MODE.
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());

                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Tells whether the track's cached copy exists on storage.
     */
    boolean isCached(final String url) {
        // An unbound cache service or an empty URL counts as not cached, and no file check is
        // made.
        return cacheService != null && url != null && url.length() > 0
            && new File(cacheService.getPath(url)).exists();
    }

    boolean differsFromLastHtml(final String html) {
        // A null URI never counts as different, so it never starts a fetch.
        return html != null && !html.equals(lastHtml);
    }

    final boolean isPlayingPlaylist() {
        // This is the gate used throughout to decide whether the service's state may drive this
        // screen.
        return audioService != null && playlist != null &&
            playlist.matches(audioService.getPlaylist());
    }

    final void refreshPlaybackUi() {
        // For an active service, a position of -1 shows 0:00. While it is playing, the position
        // updater is posted to run after 1000 ms on the time view.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.isActive()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getTrackTitle());
                }

                int position = audioService.getPosition();
                if (position != -1) {
                    String time = TimeFormatter.format(position);
                    setTimeText(time);
                } else {
                    setTimeText("0:00");
                }

                boolean playing = audioService.isPlaying();
                if (playing) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000L);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            boolean playing = audioService.isPlaying();
            updateControlVisibility(playing);
        }
    }

    void updateControlVisibility(final boolean playing) {
        // Play and pause are shown as a pair: pause only when playing and the service plays this
        // playlist, and play otherwise.
        boolean reallyPlaying = (playing && isPlayingPlaylist());

        // Play button...
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (reallyPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Pause button...
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (reallyPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The connection callbacks live in separate classes that hold this activity. onStart and
     * playTrackAt bind with this object, and onStop unbinds it.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnectionTwo(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionTwo(this);

    /**
     * Blinks the time while paused: started on Paused broadcasts and stopped on Playing, Stopped
     * and Preparing.
     */
    ProgressTimer progressTicker = new ProgressTimer(new VisibilityBlinkTaskTwo(this));
}
