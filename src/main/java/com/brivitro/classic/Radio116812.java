/*
 * A list screen that shows a radio playlist built from resource arrays and drives a bound
 * AudioService with start-service intents. It mirrors the service's state in a title line, time
 * text, seek bar and play/pause buttons. onStart binds the audio and cache services and registers
 * three receivers that call back into this activity's package-level fields and methods; onStop
 * unbinds and unregisters them and saves an expandable playlist. An expandable playlist is loaded
 * or expanded by Radio116812_PlaylistManager and handed back through that manager's static current
 * playlist plus a broadcast. The context menu routes per-item actions by group id. Dialog 3 starts
 * a background info task for trackItemPending, and dialog 2 renders the trackInfo fields.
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

public class Radio116812
extends SherlockListActivity
implements View.OnClickListener
{
    /**
     * -1 marks the theme as unresolved. onCreate asks ShareHelper for it only while it still holds
     * -1.
     */
    int themeId = -1;
	private static ThemeHelper themeHelper = new ThemeHelper();

	private Radio116812$AudioServiceReceiver audioServiceReceiver;
	private Radio116812$SetRingtoneReceiver ringtoneReceiver;
	private Radio116812$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * The list scroll state is captured in onSaveInstanceState and read back in
	 * onRestoreInstanceState. onResume applies it once and then clears it.
	 */
	private Parcelable listState;
    private View trackInfoView;
    Playlist playlist;
	private TextView trackTitleView;
	TextView timeCurrentView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView frostingView;

    /**
     * The one URI isNewHtml rejects. A live stream whose URI equals it skips the HTML fetch and
     * gets empty stream info. It is kept across recreation under the key "LastBad7Html".
     */
    volatile String lastBadHtml;

    TrackInfoLoader currentTask;

    private Radio116812CacheSyncTask downloadTask;

    /**
     * The background task started by dialog 3. It is cleared by showTrackInfo and by a failed
     * asset open, and cancelled in onDestroy.
     */
    TrackInfoTask infoTask;
    
    private boolean retainingConfig;

    /**
     * Null until onCreateOptionsMenu finds the refresh item. While it is null, showRefreshProgress
     * only records the request in refreshPending.
     */
    private MenuItem refreshItem;
    private boolean playlistExpandable;
    private boolean needRefreshAction;
    private boolean refreshPending;

    boolean blinkVisible = false;

    /**
     * Holds the result of bindService, so a bind that returned false is tried again on the next
     * onStart.
     */
    boolean cacheServiceBound;

    private boolean alarmEnabled = false;

    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    /**
     * Saved and restored with the instance. Together with a pending info item, it makes onCreate
     * request the playlist with max age 0 instead of the existing one-day value.
     */
    boolean showingTrackInfo;

    /**
     * Filled by setTrackInfo and saved and restored with the instance. Dialog 2 shows each
     * non-empty field and hides its heading, line and text otherwise.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * The item whose info dialog 3 will fetch. Context menu group 6 sets it, and it is cleared
     * when showTrackInfo runs or when the asset open fails.
     */
    AudioItem trackItemPending;

    private Toast statusToast = null;

    /**
     * True only for a fresh start without saved state. refreshList reads it once to decide on
     * auto-play and then clears it, but only once both a playlist and a service exist.
     */
    boolean firstLoad;

    private boolean shareEnabled = true;
    private boolean shareVisible = false;
    
    AudioCacheService audioCacheService;
    AudioService audioService;
    /**
     * These connections are passed to bindService in onStart and playTrack and to unbindService in
     * onStop.
     */
    private ServiceConnection cacheConnection = new Radio116812CacheConnection(this);
    private ServiceConnection audioConnection = new Radio116812AudioServiceConnection(this);
    boolean serviceBound = false;
    /**
     * bindPending blocks a second bind while one is outstanding. onStop unbinds when either this
     * flag or serviceBound is set.
     */
    private boolean bindPending = false;
    /**
     * new Handler() attaches to the looper of the thread that constructs the activity, so posted
     * runnables run on that thread.
     */
    private final Handler handler = new Handler();

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * startBlinking and stopBlinking control this tracker, which is built around the blink
     * runnable.
     */
    ProgressTimer progressTracker = new ProgressTimer(new Radio116812BlinkRunnable(this));
    /**
     * updateNowPlaying posts this runnable to the time view 1000 ms later while the service is
     * playing.
     */
    Runnable positionUpdater = new Radio116812ProgressRunnable(this);
    /**
     * Added to every list position to get a playlist index. It is never assigned here, so it stays
     * 0 and positions equal indices.
     */
    private int listOffset;
    private static boolean defaultFlag = true;
    private int rotation = -1;
    /**
     * The last text passed to setTrackTitle, kept even when no view exists. The receivers compare
     * it with R.string.no_track, and it is saved under "StatusText".
     */
    String statusText;

    /**
     * Builds the share text for an item. Title "Song", artist "A", no album, year "1999" gives
     * "Song (A, 1999)". With no title the name alone is used and no metadata is added. A null item
     * yields an empty label. A non-empty label is passed through R.string.listening_to; an empty
     * label gives an empty result.
     */
    private String buildTrackLabel(AudioItem audioItem)
    {
    	String label = "";
    	if (audioItem != null)
    	{
    		label = audioItem.getTitle();
    		// Without a title, the URI is the whole label and no metadata is appended.
    		if (label == null || label.length() <= 0)
    		{
    			label = audioItem.getUri();
        		if (label == null || label.length() <= 0)
        		{
        			label = "";
        		}
        		else
        		{
        			label = audioItem.getUri();
        		}
    		}
    		else
    		{
    			String artist = audioItem.getArtist();
    			String album = audioItem.getAlbum();
    			String year = audioItem.getYear();
    			boolean hasArtist = artist != null && artist.length() > 0;
    			boolean hasAlbum = album != null && album.length() > 0;
    			boolean hasYear = year != null && year.length() > 0;
    			// The parenthesis is added only when at least one of artist, album or year is
    			// non-empty. Present parts are joined with ", " in that order.
    			if (hasArtist || hasAlbum || hasYear)
    			{
    				StringBuilder info = new StringBuilder();
    				info.append(label);
    				info.append(" (");
    				if (hasArtist)
    				{
    					info.append(artist);
    					if (hasAlbum)
    					{
	    					info.append(", ");
	    					info.append(album);
    					}
    					if (hasYear)
    					{
    						info.append(", ");
    	    				info.append(year);
    					}
    				}
    				else
    				if (hasAlbum)
    				{
    					info.append(album);
    					if (hasYear)
    					{
    						info.append(", ");
    	    				info.append(year);
    					}
    				}
    				else
    				if (hasYear)
    				{
    					info.append(year);
    				}
    				info.append(")");
    				label = info.toString();
    			}
				// Remote items get their URI after a space. For example, "Song (A)" with URI u
				// becomes "Song (A) u".
				if (audioItem.isRemote())
				{
					if ((label != null) && (label.length() > 0))
					{
						label = label + " ";
					}
					label = label + audioItem.getUri();
				}
    		}
    	}
    	String text = (label.length() > 0) ? getString(R.string.listening_to, label) : "";
    	return text;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        // The helper runs before super.onBackPressed, which by default finishes the activity.
        LifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int viewId = view.getId();

            // The service's playlist is replaced and refreshed before the play intent, so playback
            // starts from this list at its current index, or at 0 when there is no playlist.
            // PLAYER_TYPE 3 is the same value onStart sends when binding.
            if (viewId == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                                               this, audioService.getClass());
                    intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else
            if (viewId == R.id.pause)
            {
            	if (audioService != null)
            	{
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                                               this, audioService.getClass());
                    startService(intent);
            	}
            }
            else
            if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                                               this, audioService.getClass());
                    startService(intent);
                }
            }
            else
            if (viewId == R.id.prev)
            {
                // When the service plays this list, the service moves to the previous track.
                // Otherwise only the local playlist moves and the rows are redrawn, and without a
                // playlist an error toast is shown.
                if (isPlayingFromPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                                               this, audioService.getClass());
                    startService(intent);
                }
                else
                if (playlist != null)
                {
                    playlist.previous();
                    // force a refresh for the list view
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast toast = Toast.makeText(this,
                                                 R.string.error_no_playlist,
                                                 Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else
            if (viewId == R.id.next)
            {
                // Same three-way split as prev, using a MANUAL advance on the local playlist.
                if (isPlayingFromPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null,
                                               this, audioService.getClass());
                    startService(intent);
                }
                else
                if (playlist != null)
                {
                    playlist.next(AdvanceReason.MANUAL);
                    // force a refresh for the list view
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast toast = Toast.makeText(this,
                                                 R.string.error_no_playlist,
                                                 Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else
            if (viewId == R.id.indicator_shuffle_box)
            {
            	// Any order other than SEQUENTIAL switches to SEQUENTIAL, so the toggle flips
            	// between just these two modes.
            	if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL)
            	{
            		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            	}
            	else
            	{
            		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            	}
            }
            else
            if (viewId == R.id.indicator_repeat_box)
            {
            	// The cycle starts from the persisted name, not from the playlist's mode: OFF to
            	// ONE_TRACK to ALL_TRACKS to OFF. A stored string that is not a RepeatMode name
            	// makes valueOf throw.
            	RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE)
            	                                               .getString("REPEAT_MODE", RepeatMode.OFF.name()));
            	switch (repeatMode)
            	{
            		case OFF:
            			{
                    		setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            			}
            			break;
            		case ONE_TRACK:
            			{
                    		setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            			}
            			break;
            		case ALL_TRACKS:
            			{
                    		setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            			}
            			break;
            		default:
            			break;
            	}
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean handled = false;
        // The item id is the list position that onCreateContextMenu stored, and the group id
        // selects the action.
        int itemNumber = menuItem.getItemId();

        if (itemNumber != -1)
        {
	        // For example, a long press on row 2 with offset 0 acts on playlist index 2.
	        int index = itemNumber + listOffset;
	
	        int groupId = menuItem.getGroupId();
	
	        switch (groupId)
	        {
	            // The ringtone, notification and alarm cases mark the item handled even when their
	            // flag is off, so super never sees them.
	            case 1:
	            {
	                // set as ringtone
	                if (ringtoneEnabled)
	                {
	                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
	                }
	                handled = true;
	            }
	            break;
	
	            case 2:
	            {
	                // set as notification sound
	                if (notificationEnabled)
	                {
	                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	                }
	                handled = true;
	            }
	            break;
	
	            case 3:
	            {
	                // set as alarm sound
	                if (alarmEnabled)
	                {
	                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
	                }
	                handled = true;
	            }
	            break;
	
	            case 4:
	            {
	                // share
	                if (shareEnabled)
	                {
	                    Intent intent = null;

	                    if (playlist != null)
	                    {
	                        AudioItem audioItem = playlist.getItem(index);
	                        if (audioItem != null)
	                        {
	                        	// An item with an empty label falls back to sharing the station
	                        	// name from ShareHelper.
	                        	String text = buildTrackLabel(audioItem);
	
	                            if (text.length() == 0)
	                            {
	                                text = getString(R.string.listening_to, ShareHelper.getStationName(this, themeId));
	                            }

	                            intent = new Intent(Intent.ACTION_SEND);
	                            intent.setType("text/plain");
	                            intent.putExtra(Intent.EXTRA_TEXT, text);
	                        }
	                        else
	                        {
	                            Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
	                            toast.show();
	                        }
	                    }
	                    else
	                    {
	                        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
	                        toast.show();
	                    }
	
	                    if (intent != null)
	                    {
	                        startActivity(intent);
	                    }
	                }
	
	                handled = true;
	            }
	            break;
	
	            case 6:
	            {
	                // track info
	                if (playlist != null)
	                {
	                    AudioItem audioItem = playlist.getItem(index);
	                    if (audioItem != null)
	                    {
	                        audioItem.getType().isLiveStream();
	
	                        // Dialog 3's onPrepareDialog reads trackItemPending to start the
	                        // fetch, so the item must be set before showDialog.
	                        trackItemPending = audioItem;
	                        showDialog(3);
	                    }
	                }
	                handled = true;
	            }
	            break;

	            case 11:
	            {
	                // download and play
	                if (playlist != null)
	                {
	                    AudioItem audioItem = playlist.getItem(index);
	                    // Only downloadable items that are not live streams are fetched. Without a
	                    // bound cache service, a DOWNLOAD intent is started with AUTOPLAY true.
	                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
	                    {
                    		if (audioCacheService != null)
                    		{
                    			audioCacheService.download(audioItem.getUri(), false, true);
                    		}
                    		else
                    		{
		                    	Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null,
                                                           getApplicationContext(), AudioCacheService.class);
	                            intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
	                            startService(intent);
                    		}
	                    }
	                }
	                handled = true;
	            }
	            break;

	            case 12:
	            {
	                // download
	                if (playlist != null)
	                {
	                    AudioItem audioItem = playlist.getItem(index);
	                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
	                    {
                    		if (audioCacheService != null)
                    		{
                    			audioCacheService.download(audioItem.getUri(), false, false);
                    		}
                    		else
                    		{
		                    	Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null,
                                                           getApplicationContext(), AudioCacheService.class);
	                            intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
                               	startService(intent);
                    		}
	                    }
	                }
	                handled = true;
	            }
	            break;

	            case 13:
	            {
	                // cancel download
	                if (playlist != null && audioCacheService != null)
	                {
	                    AudioItem audioItem = playlist.getItem(index);
	                    if (audioItem != null)
	                    {
	                        audioCacheService.cancelDownload(audioItem.getUri());
	                    }
	                }
	                handled = true;
	            }
	            break;

	            case 14:
	            {
	                // play
	            	playTrack(index);

	                handled = true;
	            }
	            break;

	            case 15:
	            {
	                // resume
	            	playTrack(index);

	                handled = true;
	            }
	            break;

	            case 16:
	            {
	                // pause
	                if (audioService != null &&
	                    playlist != null &&
	                    playlist.matches(audioService.getPlaylist()) &&
	                    playlist.isCurrentIndex(index))
	                {
	                    audioService.refresh();
	                    audioService.setAutoPlay(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                                   this, audioService.getClass());
                		startService(intent);
	                }

	                handled = true;
	            }
	            break;

	            case 17:
	            {
	                // stop
	                if (audioService != null &&
	                    playlist != null &&
	                    playlist.matches(audioService.getPlaylist()) &&
	                    playlist.isCurrentIndex(index))
	                {
	                    audioService.refresh();
	                    audioService.setAutoPlay(false);

	                    Intent intent = new Intent(audioService.getStopAction(), null,
	                                               this, audioService.getClass());
	                    startService(intent);
	                }

	                handled = true;
	            }
	            break;

	            case 18:
	            {
	                // restart from the beginning
	                if (audioService != null && playlist != null)
	                {
	                    // For the current row of the service's list, the service is rewound and
	                    // the cached position zeroed. For any other row, only the cached position
	                    // is zeroed. Without a cache service, other rows change nothing and no
	                    // redraw happens.
	                    boolean updated = false;
	
	                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
	                    {
	                        audioService.refresh();
	                        audioService.setAutoPlay(false);
	                        audioService.rewind();
	
	                        if (audioCacheService != null)
	                        {
	                            audioCacheService.setItemPosition(playlist.getItemUri(index), 0);
	                        }
	
	                        updated = true;
	                    }
	                    else if (audioCacheService != null)
	                    {
	                        audioCacheService.setItemPosition(playlist.getItemUri(index), 0);
	
	                        updated = true;
	                    }
	
	                    if (updated)
	                    {
	                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                        if (adapter != null)
	                        {
	                            adapter.notifyDataSetChanged();
	                        }
	                    }
	                }
	                handled = true;
	            }
	            break;

	            case 19:
	            {
	                // delete downloaded item
	                if (playlist != null)
	                {
	                    AudioItem audioItem = playlist.getItem(index);
	                    if (audioItem != null)
	                    {
	                        // Deletion uses the bound cache service when available, else a DELETE
	                        // intent to AudioCacheService.
	                        if (audioCacheService != null)
	                        {
	                            audioCacheService.deleteItem(audioItem.getUri());
	                        }
	                        else
	                        {
	                        	Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DELETE", null,
	                                                       getApplicationContext(), AudioCacheService.class);
	                            intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
	                            startService(intent);
	                        }
	                    }
	                }

	                handled = true;
	            }
	            break;
	        }
        }
        // Only unknown groups and id -1 reach the superclass.
        if (!handled)
        {
	        handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        View view = null;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub's layout becomes the controls layout. NO_ID as the inflated id keeps the ids
        // inside that layout. If inflation yields nothing, the stub is hidden.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null)
        {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            view = viewStub.inflate();
            if (view == null)
            {
                viewStub.setVisibility(View.GONE);
            }
            else
            {
            	TextView titleView = (TextView)view.findViewById(R.id.track_title);
            	if (titleView != null)
            	{
            		int titleColor = 0;
            		// If parsing throws, the title keeps its layout color.
            		try {
            			String htmlColor = "#bebebe";
            			titleColor = ColorParser.parse(htmlColor);
            			titleView.setTextColor(titleColor);
            		}
            		catch (IllegalArgumentException exception)
            		{
            		}
            	}
            }
        }

        // The buttons are looked up once and routed to onClick. updatePlayPauseButtons looks them
        // up again if they are still null.
        if (playButton == null)
        {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
        	pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
        	stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
        	stopButton.setOnClickListener(this);
        }

        if (themeId == -1)
        {
            themeId = ShareHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ShareHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
            ShareHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        view = findViewById(R.id.background_frosting);
        if (view != null)
        {
            view.setBackgroundColor(0x7F333333);
        }

        boolean trackInfoPending;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key must stay "LastBad7Html" to match onSaveInstanceState.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackItemPending = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // Info counts as pending when either an item was being fetched or the info dialog was
            // open.
            trackInfoPending = ((trackItemPending != null) ? true : showingTrackInfo);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is pushed to the view right away, since no broadcast may arrive
            // to set it.
            if (statusText != null)
            {
            	setTrackTitle(statusText);
            }

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            trackInfoPending = false;
        }

        firstLoad = (savedInstanceState == null);

        // A new load or build starts only when the manager is idle. An expandable list is
        // requested from the manager, while a fixed one is built synchronously from the four
        // resource arrays and shown at once.
        if (!Radio116812_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio116812_track_types, R.array.Radio116812_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true; 
                // a saved playlist may be up to one day old
                loadPlaylist(((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L));
            }
            else
            {
            	playlist = new PlaylistBuilder(this).setName("Radio116812/radio_playlist_495705_504518_116812")
            			                            .setResources(this, R.array.Radio116812_track_files,
            				                                              R.array.Radio116812_track_titles,
                                                                          R.array.Radio116812_track_descriptions,
                                                                          R.array.Radio116812_track_types)
                            .setSource(PlaylistSource.AUTOMATIC)
                            .setPlaylistMode(getPlaylistOrder())
                            .setRepeatMode(RepeatMode.OFF)
                            .setOwner(getClass().getName())
                            .build();
                refreshList(listView);
            }
        }
        else
        {
            // While the manager is busy, no request is started; the playlist arrives later through
            // PlaylistManagerReceiver. Only a fresh start recomputes expandability, and an
            // expansion in progress shows the spinner.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio116812_track_types, R.array.Radio116812_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio116812_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is showing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        ScreenHelper.init(this);

        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
        {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The stored item id is info.position without the offset, and onContextItemSelected adds
        // listOffset back.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset; 
        if (playlist != null && playlist.isValidIndex(index))
        {
	        AudioItem audioItem = playlist.getItem(index);
	        if (audioItem != null)
	        {
	            menu.setHeaderTitle(audioItem.getTitle());
	            menu.add(6,
                         info.position,
                         0,
                         R.string.audio_context_menu_track_info);
	        }
	        else
	        {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }

	        // The ringtone entry also requires telephony. hasTelephony treats a missing
	        // TelephonyManager as telephony present.
	        if (ringtoneEnabled && hasTelephony())
	        {
	            int ringtoneTitle = R.string.audio_context_menu_ringtone;
	
                menu.add(1, info.position, 0, ringtoneTitle);
	        }
	
	        if (notificationEnabled)
	        {
	            int notificationTitle = R.string.audio_context_menu_notification_sound;
	
                menu.add(2, info.position, 0, notificationTitle);
	        }
	
	        if (alarmEnabled)
	        {
	            int alarmTitle = R.string.audio_context_menu_alarm_sound;
	
                menu.add(3, info.position, 0, alarmTitle);
	        }
	
	        if (shareEnabled)
	        {
	            int shareTitle = R.string.audio_context_menu_share;
	
                menu.add(4, info.position, 0, shareTitle);
	        }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case 0:
            {
                dialog = DialogFactory.create(this);
            }
            break;
            case 2:
            {
                // The inflated view is kept in a field so that onPrepareDialog and
                // onSaveInstanceState can reach its children.
                trackInfoView =
                        LayoutInflater.from(this)
                                      .inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                             .setTitle(R.string.track_info_dialog_title)
                             .setView(trackInfoView)
                             .setPositiveButton(android.R.string.ok,
                                                new Radio116812ClickDismissListener(this))
                             .setOnCancelListener(new Radio116812CancelDismissListener(this))
                             .create();
            }
            break;
            case 3:
            {
                // An indeterminate spinner shown while the info task from onPrepareDialog runs.
                // Cancelling it goes to Radio116812CancelTaskListener.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio116812CancelTaskListener(this));
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share item stays only while shareVisible is set, and its provider gets an intent
        // from createShareIntent. Otherwise the item is removed.
        if (shareVisible)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
            	ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null)
                {
                	shareActionProvider.setShareHistoryFileName("share_history.xml");

                	Intent intent = createShareIntent(); 
                    shareActionProvider.setShareIntent(intent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only for expandable playlists. A progress request made before the
        // menu existed (refreshPending) is applied now.
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        // The info task is cancelled after super.onDestroy, and the pending item and service
        // reference are dropped.
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }

        trackItemPending = null;

        audioService = null;

        if (frostingView != null)
        {
            // Both the image and the background are cleared before the reference is dropped.
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        int index = position + listOffset; 
        // Negative indices are ignored, and super is still called for every click.
        if (index >= 0)
        {
            playTrack(index);
        }

        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled = false;
        int itemId = menuItem.getItemId();

        switch (itemId)
        {
            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                                               this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
            }
            break;
            case R.id.refresh:
            {
                // The scroll position and playback state are saved before a new expansion replaces
                // the playlist.
                savePlaybackPosition();
                expandPlaylist();

                handled = true;
            }
            break;

            case R.id.share:
            {
            	Intent intent = createShareIntent(); 	
                startActivity(intent);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_on:
            {
           		setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
            }
	    	break;
            case R.id.shuffle_mode_off:
            {
           		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
            }
	    	break;
	    	
            case R.id.repeat_mode_off:
            {
	            // Without a playlist, the repeat items stay unhandled and fall through to
	            // ShareHelper and super.
	            if (playlist != null)
	            {
	            	setRepeatMode(RepeatMode.OFF, null);
	                handled = true;
	            }
            }
	    	break;
            case R.id.repeat_mode_single:
            {
	            if (playlist != null)
	            {
	            	setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
	            }
            }
	    	break;
            case R.id.repeat_mode_all:
            {
	            if (playlist != null)
	            {
	            	setRepeatMode(RepeatMode.ALL_TRACKS, null);
	                handled = true;
	            }
            }
	    	break;

            case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            }
            break;
            
            default:
                handled = false;
                break;
        }

        if (!handled)
        {
            // The short-circuit stops at the first handler that accepts the item.
            handled = handled || ShareHelper.handleOptionsItem(this, menuItem);
            handled = handled || super.onOptionsItemSelected(menuItem);
        }
        else
        {
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);

        super.onPause();

        // Every pause saves the scroll position, state and current index for refreshList and later
        // runs.
        savePlaybackPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
            case 2:
            {
                // Fields are filled only while the info dialog is meant to be showing and its view
                // exists.
                if (showingTrackInfo &&
                    trackInfoView != null)
                {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null)
                    {
                        if (trackInfoTitle != null &&
                        	trackInfoTitle.length() > 0)
                        {
                            titleText.setText(trackInfoTitle);
                        }
                        else
                        {
                        	String message = getString(R.string.track_has_no_title);
                        	titleText.setText(message);
                        }
                    }
                    
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Each section follows the same rule: a non-empty value shows its heading,
                    // line and text, and an empty or null one hides all three.
                    if (trackInfoArtist != null &&
                        trackInfoArtist.length() > 0)
                	{
                    	if (artistHeading != null)
                    	{
	                        artistHeading.setVisibility(View.VISIBLE);
                    	}
                    	if (artistLine != null)
                    	{
	                        artistLine.setVisibility(View.VISIBLE);
                    	}
                    	if (artistText != null)
                    	{
	                        artistText.setText(trackInfoArtist);
	                        artistText.setVisibility(View.VISIBLE);
                    	}
                	}
                	else
                	{
                    	if (artistHeading != null)
                    	{
	                        artistHeading.setVisibility(View.GONE);
                    	}
                    	if (artistLine != null)
                    	{
	                        artistLine.setVisibility(View.GONE);
                    	}
                    	if (artistText != null)
                    	{
	                        artistText.setVisibility(View.GONE);
                    	}
                	}

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null &&
                        trackInfoAlbum.length() > 0)
                    {
                    	if (albumHeading != null)
                    	{
	                        albumHeading.setVisibility(View.VISIBLE);
                    	}
                    	if (albumLine != null)
                    	{
	                        albumLine.setVisibility(View.VISIBLE);
                    	}
                    	if (albumText != null)
                    	{
	                        albumText.setText(trackInfoAlbum);
	                        albumText.setVisibility(View.VISIBLE);
                    	}
                    }
                	else
                	{
                    	if (albumHeading != null)
                    	{
	                        albumHeading.setVisibility(View.GONE);
                    	}
                    	if (albumLine != null)
                    	{
	                        albumLine.setVisibility(View.GONE);
                    	}
                    	if (albumText != null)
                    	{
	                        albumText.setVisibility(View.GONE);
                    	}
                	}

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null &&
                        trackInfoYear.length() > 0)
                    {
                    	if (yearHeading != null)
                    	{
	                        yearHeading.setVisibility(View.VISIBLE);
                    	}
                    	if (yearLine != null)
                    	{
	                        yearLine.setVisibility(View.VISIBLE);
                    	}
                    	if (yearText != null)
                    	{
	                        yearText.setText(trackInfoYear);
	                        yearText.setVisibility(View.VISIBLE);
                    	}
                    }
                	else
                	{
                    	if (yearHeading != null)
                    	{
	                        yearHeading.setVisibility(View.GONE);
                    	}
                    	if (yearLine != null)
                    	{
	                        yearLine.setVisibility(View.GONE);
                    	}
                    	if (yearText != null)
                    	{
	                        yearText.setVisibility(View.GONE);
                    	}
                	}

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null &&
                        trackInfoShoutcast.length() > 0)
                    {
                    	if (shoutcastHeading != null)
                    	{
	                        shoutcastHeading.setVisibility(View.VISIBLE);
                    	}
                    	if (shoutcastLine != null)
                    	{
	                        shoutcastLine.setVisibility(View.VISIBLE);
                    	}
                    	if (shoutcastText != null)
                    	{
	                        shoutcastText.setText(trackInfoShoutcast);
	                        shoutcastText.setVisibility(View.VISIBLE);
                    	}
                    }
                	else
                	{
                    	if (shoutcastHeading != null)
                    	{
	                        shoutcastHeading.setVisibility(View.GONE);
                    	}
                    	if (shoutcastLine != null)
                    	{
	                        shoutcastLine.setVisibility(View.GONE);
                    	}
                    	if (shoutcastText != null)
                    	{
	                        shoutcastText.setVisibility(View.GONE);
                    	}
                	}

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null &&
                        trackInfoDescription.length() > 0)
                    {
                    	if (descriptionHeading != null)
                    	{
	                        descriptionHeading.setVisibility(View.VISIBLE);
                    	}
                    	if (descriptionLine != null)
                    	{
	                        descriptionLine.setVisibility(View.VISIBLE);
                    	}
                    	if (descriptionText != null)
                    	{
	                        descriptionText.setText(trackInfoDescription);
	                        descriptionText.setVisibility(View.VISIBLE);

	                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		                    if (scrollView != null)
		                    {
		                    	// Posted to the scroll view's queue, so it runs after this
		                    	// preparation returns.
		                    	scrollView.post(new Radio116812ScrollRunnable(this, scrollView));
		                    }
                    	}
                    }
                	else
                	{
                    	if (descriptionHeading != null)
                    	{
	                        descriptionHeading.setVisibility(View.GONE);
                    	}
                    	if (descriptionLine != null)
                    	{
	                        descriptionLine.setVisibility(View.GONE);
                    	}
                    	if (descriptionText != null)
                    	{
	                        descriptionText.setVisibility(View.GONE);
                    	}
                	}
                }
            }
            break;
            case 3:
            {
                final AudioItem audioItem = trackItemPending;
                if (audioItem != null)
                {
                    String filename = audioItem.getUri();

                    if (audioItem.getType().isLiveStream())
                    {
                        // A live stream is fetched only when its URI differs from lastBadHtml.
                        // Otherwise empty stream info is shown at once.
                        if (isNewHtml(filename))
                        {
                            trackItemPending = audioItem;

                            Radio116812ItemListener itemListener = new Radio116812ItemListener(this, audioItem);

                            HtmlFetchTask htmlFetchTask = new HtmlFetchTask(itemListener);
                            infoTask = htmlFetchTask;

                            htmlFetchTask.execute(new String[] {
                                filename
                            });
                        }
                        else
                        {
                            showTrackInfo(audioItem, StreamInfo.empty());
                        }
                    }
                    else
                    {
                        trackItemPending = audioItem;
                        Radio116812InfoCallback trackInfoReceiver = new Radio116812InfoCallback(this, audioItem);
                        if (audioItem.isAsset())
                        {
                        	MetadataTask metadataTask = new MetadataTask(trackInfoReceiver);
                            infoTask = metadataTask;
                            try
                            {
                            	String trackFolder = (playlist != null) ? playlist.getFolder() : null;
                                // A non-empty playlist folder is prefixed. For example, folder "f"
                                // and file "a.mp3" open asset "f/a.mp3".
                                String uri =
                                        ((trackFolder != null) && !"".equals(trackFolder)) ?
                                                (trackFolder + "/" +
                                                 filename) :
                                                filename;
                                metadataTask.execute(new AssetFileDescriptor[] {
                                    getAssets().openFd(uri)
                                });
                            }
                            catch (IOException exception)
                            {
                                // On a failed open, both the task and the pending item are cleared
                                // so a later save does not retry. The title-only info is posted, so it
                                // runs after this preparation returns.
                                exception.printStackTrace();

                                infoTask = null;

                                trackItemPending = null;

                                if (handler != null)
                                {
                                    handler.post(new Radio116812PlayRunnable(this, audioItem));
                                }
                            }
                        }
                        else
                        {
                            // Items that are neither live nor assets are read by a stream task
                            // from their URI.
                            StreamLoadTask streamLoadTask = new StreamLoadTask(trackInfoReceiver);
                            infoTask = streamLoadTask;
                            streamLoadTask.execute(new String[] {
                                filename
                            });
                        }
                    }
                }
                else
                {
                    // With no pending item, an error runnable is posted instead of starting a
                    // task.
                    if (handler != null)
                    {
                        handler.post(new Radio116812InfoErrorRunnable(this));
                    }
                }
            }
            break;
            default:
            {
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists react. EXPANDED status triggers a new expansion, SAVED
        // triggers a load, and any other status does nothing.
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();

        	PlaylistStatus playlistStatus = Radio116812_PlaylistManager.getStatus(this);
        	if (playlistStatus == PlaylistStatus.EXPANDED)
        	{
        		expandPlaylist();
        	}
        	else
        	if (playlistStatus == PlaylistStatus.SAVED)
        	{
                loadPlaylist(86400000L);
        	}
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
        	getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // The same state is also kept in the field, so onResume can apply it.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (trackItemPending != null)
        {
        	savedInstanceState.putParcelable("GettingTrackInfo", trackItemPending);
        }

        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is captured only while the info dialog is showing. Otherwise the saved
        // trackInfoScrollY keeps its last value.
        if (showingTrackInfo &&
            trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);

        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        LifecycleHelper.onStart(this);

        ShareHelper.updateActionBar(getSupportActionBar(), themeId);

        // The default play mode is re-read on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // A bind starts only when none exists or is pending. bindPending stays set until onStop
        // clears it.
        if (!serviceBound &&
            !bindPending)
        {
            bindPending = true;
            Intent serviceIntent = new Intent("com.brivitro.classic.audio.action.START", null,
                    		                  this, AudioService.class);
            serviceIntent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound)
        {
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null. onStop nulls them
        // after unregistering, so each start registers them once.
        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.brivitro.classic.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio116812$AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio116812$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.brivitro.classic.Radio116812.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.brivitro.classic.Radio116812.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.brivitro.classic.Radio116812.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.brivitro.classic.Radio116812.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.brivitro.classic.Radio116812.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio116812$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // update display with this time's dynamic content
        updateNowPlaying();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Saving is skipped while the manager is already saving or expanding.
        if (playlistExpandable)
        {
            if (!Radio116812_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if (downloadTask != null)
        {
            downloadTask.cancel(true);
            downloadTask = null;
        }

        // A pending bind is undone too, because bindService was already called for it.
        if (serviceBound || bindPending)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }

        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // These references are cleared so that setTrackTitle, resetProgress and updateNowPlaying
        // look the views up again.
        trackTitleView = null;
        seekBar = null;

        // A spinner still showing is removed before stopping.
        hideRefreshProgress();

        stopBlinking(); // ends the paused-time blink and shows the time
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    private void loadPlaylist(long maxAge)
    {
        // The manager answers with a broadcast. PLAYLIST_LOADED installs the list, and
        // PLAYLIST_NOT_LOADED makes the receiver call expandPlaylist.
        Intent intent = new Intent("com.brivitro.classic.Radio116812.PlaylistManager.action.LOAD", null,
                                   this, Radio116812_PlaylistManager.class);
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116812_playlist.json");
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    void refreshList(ListView listView)
    {
        if (listView != null)
        {
        	// The first call creates the adapter. Later calls only give the existing adapter the
        	// new playlist.
        	if (getListAdapter() == null)
        	{
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116812));
        	}
        	else
        	{
	            PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
	            if (playlistAdapter != null)
	            {
	            	playlistAdapter.setPlaylist(playlist);
	            }
        	}

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                // The scroll position saved by savePlaybackPosition is restored, defaulting to the
                // top.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // On a fresh start, track 0 plays when the service is playing, or when it is paused on
            // a different list. This happens only once, when playlist and service first both
            // exist.
            if (firstLoad &&
                playlist != null &&
                audioService != null)
            {
                boolean matchingPlaylists = playlist.matches(audioService.getPlaylist());
                if (audioService.isPlaying() ||
                    (audioService.isPaused() && !matchingPlaylists))
                {
                    playTrack(0);
                }

                firstLoad = false;
            }
        }
    }

    void setTrackInfo(AudioItem audioItem, StreamInfo streamInfo)
    {
        if (streamInfo != null && streamInfo != StreamInfo.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the item title and the song title are separated by a blank line,
            // for example "Station", separator, separator, "Song".
            if (streamInfo.getSongTitle().length() > 0)
            {
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
            }
            else
            {
                trackInfoTitle = audioItem.getTitle();
            }

            // Five lines: online when status is non-zero and offline otherwise, then
            // current/unique listeners, peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                                      Integer.valueOf(streamInfo.getCurrentListeners()),
                                      Integer.valueOf(streamInfo.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                                      Integer.valueOf(streamInfo.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                                      Integer.valueOf(streamInfo.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                                      Integer.valueOf(streamInfo.getBitrate())))
                    .toString();
        }
        else
        {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared, so dialog 2 hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    boolean isCached(String uri)
    {
        // True only when the cache service is bound, the URI is non-empty and the cached file
        // exists on disk.
        return audioCacheService != null &&
               uri != null &&
               uri.length() > 0 &&
               new File(audioCacheService.getPath(uri)).exists();
    }

    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            // When the service has no playlist, the new one is installed directly with no index or
            // state carried over.
            Playlist serviceList = audioService.getPlaylist();

            if (serviceList != null)
            {
                Playlist.prepare();

                // When the service's list is not identical to this activity's list, it must at
                // least match the new one. Otherwise the method returns without touching the
                // service.
                if (!serviceList.isIdentical(playlist))
                {
                    if (!serviceList.matches(newPlaylist))
                    {
                        return;
                    }

                    // same list, carry the current track over
                    int index = serviceList.getCurrentIndex();
                    // If the service's index is -1 or points to a different item than the one
                    // playing, the playing item is located in the new list, first by identity and
                    // then by URI.
                    if (index == -1 ||
                        !AudioItem.isSame(serviceList.getItem(index),
                                              audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                            {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new list's current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index))
                    {
                    	newPlaylist.setCurrentIndex(index);
                    }
                }

                // The service's playback state is copied, so the rows show it after the swap.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);

            audioService.refresh();
        }
    }

    /**
     * The tracker blinks the time while paused, so this stops it and shows the time again, once
     * the time view exists.
     */
    void stopBlinking()
    {
        if (progressTracker != null && timeCurrentView != null)
        {
            progressTracker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /** Paused: the tracker starts blinking the time. */
    void startBlinking()
    {
        if (progressTracker != null)
        {
            progressTracker.start();
        }
    }

    void resetProgress()
    {
        // The seek bar is looked up again after onStop nulled it.
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    private void savePlaybackPosition()
    {
        int firstVisibleItem = getListView().getFirstVisiblePosition();

        View view = getListView().getChildAt(0);
        // The pixel offset of the first visible row, or 0 when the list has no children.
        int listTop = (view == null) ? 0 : view.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", firstVisibleItem);
                editor.putInt("listTop", listTop);

                // The playback state name and current index are stored only when a playlist
                // exists.
                if (playlist != null)
                {
                    String state = playlist.getPlaybackState().name();
                    editor.putString("playerState", state);

                    int currentTrack = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", currentTrack);
                }

                // commit writes synchronously, so the values are on disk before the activity
                // pauses further.
                editor.commit();
            }
        }
    }

    final void expandPlaylist()
    {
        Intent intent = new Intent("com.brivitro.classic.Radio116812.PlaylistManager.action.EXPAND", null,
                                   getApplicationContext(), Radio116812_PlaylistManager.class);

        final String playlistId = "Radio116812/radio_playlist_495705_504518_116812";            

        final String configFilename = "Radio116812_playlist.json";
        // The playlist is built without resource arrays. The array ids go to the manager in the
        // intent instead.
        Playlist newPlaylist = new PlaylistBuilder(this).setName(playlistId)
                                                        .setSource(PlaylistSource.AUTOMATIC)
                                                        .setPlaylistMode(getPlaylistOrder())
                                                        .setRepeatMode(RepeatMode.OFF)
                                                        .setOwner(getClass().getName())
                                                        .build();
        if (newPlaylist != null)
        {
            // set as current for the service
            Radio116812_PlaylistManager.setCurrentPlaylist(newPlaylist);

            int trackFilesId = R.array.Radio116812_track_files;
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", trackFilesId);

            int trackTitlesId = R.array.Radio116812_track_titles;
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", trackTitlesId);

            int trackDescriptionsId = R.array.Radio116812_track_descriptions;
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", trackDescriptionsId);

            int trackTypesId = R.array.Radio116812_track_types;
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesId);

            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", configFilename);

            // The manager is asked to save after expanding, which is why the EXPANDED receiver
            // path does not save.
            intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            showRefreshProgress();
        }
        else
        {
            // If the builder yields null, the list is redrawn with the existing playlist.
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();

            refreshList(getListView());
        }
    }

    final void savePlaylist()
    {
        final String configFilename = "Radio116812_playlist.json";            

        Intent saveIntent = new Intent("com.brivitro.classic.Radio116812.PlaylistManager.action.SAVE", null,
                                       this, Radio116812_PlaylistManager.class);
        saveIntent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", configFilename);

        // This activity's playlist is published before the SAVE request starts.
        Radio116812_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    final PlaylistMode getPlaylistOrder()
    {
        PlaylistMode playlistOrder = null;
        if (playlistOrder == null)
        {
            // The order comes from this playlist, else the service's mode, else SEQUENTIAL.
            playlistOrder = (playlist != null) ? playlist.getPlaylistMode() : 
            					((audioService != null) ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL);
        }
        return playlistOrder;
    }

    private Intent createShareIntent()
    {
        String text = "";

        // While the service is active, the text is its title, unless that title is the no_track
        // placeholder. A remote item's URI is appended, so an active remote stream with a
        // placeholder title shares just its URI.
        if (audioService != null &&
            audioService.isActive())
        {
            String title = audioService.getTrackTitle();
            if (title != null &&
                title.length() > 0 &&
                !title.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, title);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null)
            {
                if (audioItem.isRemote())
                {
                    if (text.length() > 0)
                        text += " ";
                    text += audioItem.getUri();
                }
            }
        }
        else
        if (playlist != null &&
            playlist.getCurrentIndex() != -1)
        {
            // not yet active
            AudioItem audioItem = playlist.getCurrentItem();
            // Before playback, the playlist's current item is described with buildTrackLabel.
            text = buildTrackLabel(audioItem);
        }

        // Empty text falls back to the station name, so the intent always carries some text.
        if (text.length() == 0)
        {
            text = getString(R.string.listening_to, ShareHelper.getStationName(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    final boolean isPlayingFromPlaylist()
    {
        // True only when the service is bound and this playlist matches the service's playlist.
        // Receivers and buttons use it as their gate.
        return ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()));
    }

    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present. Only PHONE_TYPE_NONE counts as
        // none.
        return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    private String ringtoneTypeName(int type)
    {
        String typeName = null;
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
            {
                typeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION:
            {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM:
            {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default:
            {
                // Only the three RingtoneManager types used by the context menu are accepted.
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return typeName;
    }

    private void setAsRingtone(int index, int ringtoneType)
    {
        String state = Environment.getExternalStorageState();

        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(state);
        // The checks run in order: mounted storage, playlist, valid index, not a live stream, and
        // telephony for the ringtone type only.
        if (externalStorageAvailable)
        {
            if (playlist != null)
            {
                AudioItem audioItem = (playlist.isValidIndex(index)) ?
                                            playlist.getItem(index) :
                                            null;

                if (audioItem != null)
                {
                    if (audioItem.getType().isLiveStream())
                    {
                        Toast toast =
                            Toast.makeText(this,
                                           getString(R.string.unable_to_set_live_stream,
                                                     ringtoneTypeName(ringtoneType)),
                                           Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else
                    if (!hasTelephony() &&
                    	ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast toast =
                                Toast.makeText(this,
                                		       R.string.unable_to_set_ringtone_on_wifi,
                                               Toast.LENGTH_LONG);
                       toast.show();
                    }
                    else
                    {
	                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
	                    serviceIntent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", audioItem);
	                    // The playlist folder is passed so the service can locate the file.
	                    serviceIntent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	                    serviceIntent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	
	                    startService(serviceIntent);
                    }
                }
                else
                {
                    Toast toast = Toast.makeText(this,
                    		                     R.string.error_could_not_get_selected_item,
                                                 Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else
            {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        }
        else
        {
            Toast toast =
                    Toast.makeText(this,
                                   getString(R.string.unable_to_set_no_external_storage,
                                             ringtoneTypeName(ringtoneType)),
                                   Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * The mode goes to both the service and the playlist, and is persisted as the enum name in the
     * shared "com.brivitro.classic.AudioActivity" preferences. A null or empty message
     * shows no toast; the menu paths pass null.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        
        if (playlist != null)
        {
        	playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
            	editor.putString("REPEAT_MODE", repeatMode.name());
            	editor.commit();
            }
        }

        if (message != null &&
            message.length() > 0)
        {
            showToast(message);
        }
    }

    private void setPlaylistMode(PlaylistMode playlistMode, String message)
    {
        if (playlist != null)
        {
        	playlist.setPlaylistMode(playlistMode);
        }

        // The service's list gets the mode separately, since it may be a different object from
        // this activity's playlist.
        Playlist serviceList = (audioService != null) ? audioService.getPlaylist() : null;
        if (serviceList != null)
        {
        	serviceList.setPlaylistMode(playlistMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
            	// The name is persisted under PLAYLIST_MODE, but getPlaylistOrder reads the
            	// playlists, not this preference.
            	editor.putString("PLAYLIST_MODE", playlistMode.name());
            	editor.commit();
            }
        }

        if (message != null &&
            message.length() > 0)
        {
            showToast(message);
        }
    }

    final void setTrackTitle(String title)
    {
    	// statusText is updated even when no view exists yet, so saved state and the receivers see
    	// the latest title.
    	statusText = title;
        if (trackTitleView == null)
        	trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
        	trackTitleView.setText(title);
    }

    void setTimeText(String time)
    {
        if (timeCurrentView == null)
        	timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null)
        	timeCurrentView.setText(time);
    }

    private void showRefreshProgress()
    {
        // Without a menu item, the request is kept in refreshPending for onCreateOptionsMenu.
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else
        {
            refreshPending = true;
        }
    }

    final void hideRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        // refreshPending is cleared in both cases, so a later menu creation does not show the
        // spinner again.
        refreshPending = false;
    }

    final void updateNowPlaying()
    {
        if (audioService != null &&
            isPlayingFromPlaylist())
        {
            // An inactive service shows "0:00", and the button states still follow isPlaying.
            if (audioService.isActive())
            {
                // The title is set from the service only after the view reference was cleared, as
                // playTrack and onStop do.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getTrackTitle());
                }

                int position = audioService.getPosition();
                // A position of -1 is shown as "0:00".
                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    if (timeCurrentView != null)
                    {
                        // A single delayed post, 1000 ms after this call.
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            }
            else
            {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    boolean isNewHtml(String html)
    {
        // False for null and for the URI stored as lastBadHtml.
        return (html != null) && !html.equals(lastBadHtml);
    }

    void playTrack(int index)
    {
        if (playlist != null)
        {
        	playlist.setCurrentIndex(index);
        }
        
        // The item comes from the list adapter, so the adapter must already be set before this is
        // called.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
        if (audioItem != null &&
        	audioService != null)
        {
        	audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null,
	                                   this, audioService.getClass());
	        intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
	        startService(intent);

	        // Clearing the view makes updateNowPlaying set the title from the service.
	        trackTitleView = null;
	        // When no service is bound yet, the same play intent is used to bind. Otherwise the
	        // display is refreshed at once.
	        if (!serviceBound)
	        {
		        bindPending = true;
	        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	        }
	        else
	        {
	        	updateNowPlaying();
	        }
        }
    }
    
    void showTrackInfo(final AudioItem audioItem, final StreamInfo streamInfo)
    {
        // The task and pending item are cleared first, so a later save or prepare does not restart
        // the fetch.
        infoTask = null;
        trackItemPending = null;

        if (handler != null)
        {
            handler.post(new Radio116812ShowInfoRunnable(this, audioItem, streamInfo));
        }
    }

    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            // A single Toast is reused, so each new message replaces the one showing instead of
            // queueing.
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null)
            {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean playing)
    {
        // The pause button shows, and play hides, only while playing from this playlist. Exactly
        // one of the two is visible once both are found.
        boolean state = playing && isPlayingFromPlaylist();
        
        if (playButton == null)
        	playButton = (ImageButton)findViewById(R.id.play);
        
        if (playButton != null)
        {
            if (state)
            {
            	playButton.setVisibility(View.GONE);
            }
            else
            {
            	playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null)
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        
        if (pauseButton != null)
        {
            if (state)
            {
            	pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
            	pauseButton.setVisibility(View.GONE);
            }
        }
    }
}
