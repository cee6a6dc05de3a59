/*
 * Activity showing a fixed radio playlist built from resource arrays. It lets the user play,
 * pause, stop and step through that playlist via a bound audio service, and offers per-row context
 * actions for sound setting, sharing, downloads and track info. An expandable playlist comes from
 * a background manager service that loads a saved copy or expands and saves a fresh one, with
 * results arriving in PlaylistManagerReceiver; other playlists are built directly. onStart binds
 * the audio and cache services and registers three receivers, and onStop undoes all of them, so
 * service fields may be null at any point. Track-info fields, status text and flags survive
 * recreation through the instance bundle, while modes and list position go to shared preferences.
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

public class Radio116833 extends SherlockListActivity implements View.OnClickListener {
	// context menu groups
	private static final int MENU_RINGTONE =     1;
	private static final int MENU_NOTIFICATION = 2;
	private static final int MENU_ALARM =        3;
	private static final int MENU_SHARE =        4;
	private static final int MENU_TRACK_INFO =   6;
	private static final int MENU_DOWNLOADS =    11;
	private static final int MENU_DOWNLOAD =     12;
	private static final int MENU_CANCEL =       13;
	private static final int MENU_PLAYER =       14;
	private static final int MENU_START =        15;
	private static final int MENU_PAUSE =        16;
	private static final int MENU_STOP =         17;
	private static final int MENU_RESET =        18;
	private static final int MENU_DELETE =       19;

	/**
	 * Dialog ids for showDialog: onCreateDialog builds each one, and onPrepareDialog fills the
	 * track-info view or starts the lookup for the getting-info spinner.
	 */
	private static final int DIALOG_WELCOME =        0;
	private static final int DIALOG_TRACK_INFO =     2;
	private static final int DIALOG_GETTING_INFO =   3;

	/**
	 * Bundle keys used by onSaveInstanceState and onCreate; the getting-track-info key holds the
	 * item being looked up, not a boolean.
	 */
	private static final String IS_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String IS_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String LAST_BAD_HTML =         "LastBad7Html";
	private static final String TRACK_INFO_TITLE =      "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM =      "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST =     "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR =       "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST =  "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION="TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y =   "TrackInfoScrollY";
	/**
	 * Preferences file holding the shuffle and repeat modes; list position and playback state are
	 * kept separately through getPreferences.
	 */
	private static final String SHARED_PREFS_NAME =     "com.brivitro.classic.AudioActivity";
	private static final String PLAYER_STATE =          "playerState";
	private static final String CURRENT_TRACK =         "currentTrack";
	private static final String PLAYLIST_MODE =         "PLAYLIST_MODE";
	private static final String REPEAT_MODE =           "REPEAT_MODE";
	private static final String LIST_INDEX =            "listIndex";
	private static final String LIST_TOP =              "listTop";
	private static final String LIST_STATE =            "listState";

	private static final String STATUS_TEXT =           "StatusText";

	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";

	private static final String NEED_REFRESH_ACTION =   "NeedRefreshAction";

	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Shared by all instances; read only for the action bar style in onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	private static boolean enabled = true;

	/**
	 * Cancelled and cleared in onStop whenever it is set.
	 */
	private CacheSyncTaskAlt cacheSyncTask;

	/**
	 * Content view of the track-info dialog, created in onCreateDialog and refilled in
	 * onPrepareDialog; null until that dialog is first built.
	 */
	private View trackInfoView;

	// saved values for restoring state
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info lookup is pending. It is saved in the bundle while non-null so that onCreate
	 * knows a lookup was running, and it is cleared once results are posted.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running lookup task, cancelled in onDestroy and cleared by postTrackInfo when results
	 * arrive.
	 */
	TrackInfoTask trackInfoTask;

	// value that track info lookups are compared against
	volatile String lastBadHtml;

	/**
	 * Whether the resource arrays describe an expandable playlist. It decides whether the manager
	 * service loads or expands the list instead of building it directly, and whether onStop saves
	 * and onRestart reloads it.
	 */
	private boolean playlistExpandable;

    /**
     * Cleared by updateList only after it has had the chance to auto-start the first track.
     */
    boolean firstLaunch; // true when created without saved state

    // whether the audio service is bound
    boolean bound = false;
    /**
     * Set as soon as bindService is called, so that a second onStart before the connection
     * callback does not bind again; onStop unbinds if either flag is set.
     */
    private boolean bindRequested = false;

    /**
     * The activity's own playlist. PlaylistManagerReceiver replaces it after a load or an expand,
     * and it is compared with the service's playlist to decide whether playback events belong to
     * this screen.
     */
    Playlist playlist;

    TrackInfoTask firstPlayTask;

    /**
     * With these private flags false, onCreateContextMenu adds no sound-setting entries and
     * onContextItemSelected skips those groups.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;

    /**
     * canShare keeps the share entry in the context menu, while showShare false removes the share
     * action from the options menu.
     */
    private boolean canShare = true;
    private boolean showShare = false;

    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and saved
     * across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Set when the refresh spinner was requested before the menu item existed; onCreateOptionsMenu
     * shows the spinner once it finds the item.
     */
    private boolean progressPending;
	private boolean retainingInstance;

	/**
	 * Added to a list position to get the playlist index in clicks and context menus. It is
	 * private and not assigned in this class, so it stays 0 and positions map one to one.
	 */
	private int indexOffset;

    /**
     * Cached title view. onStop and playIndex clear it, so the next setStatusText looks it up
     * again and refreshPlaybackDisplay may reset the title.
     */
    private TextView trackTitle;
    TextView timeCurrent;
    SeekBar seekBar;
    private ImageView artView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Refresh menu item; null before the menu is created or when the menu has no refresh action,
     * in which case the spinner methods only touch the pending flag.
     */
    private MenuItem refreshItem;

    /**
     * List scroll state from the bundle, applied once in onResume and then dropped.
     */
    private Parcelable listState;

    /**
     * Stays -1 until onCreate reads the theme id; it is also used to pick the station name for
     * sharing.
     */
    int theme = -1;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast is reused by showToast, so a new message replaces the text of the previous one.
     */
    private Toast toast = null;

    boolean pendingSelection = false;

    /**
     * Whether the track-info dialog content should be filled in; saved across recreation and
     * checked in onPrepareDialog and onSaveInstanceState.
     */
    boolean showingTrackInfo;

    /**
     * Created with the activity on the main thread, so runnables posted to it run there.
     */
    private final Handler handler = new Handler();

	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;

	private int lastRotation = -1;

	private ServiceConnection audioConnection = new AudioServiceConnection7(this);

    /**
     * Bound audio service. It is null until the connection delivers it and again after onDestroy,
     * so uses check for null directly or through isPlayingPlaylist.
     */
    AudioService audioService;

    /**
     * Result of bindService for the cache service; only a successful bind is unbound in onStop.
     */
    boolean cacheServiceBound;

    // blink phase of the time display (BlinkRunnable7)
    boolean blinkVisible;

	private ServiceConnection cacheConnection =  new CacheServiceConnection10(this);

	/**
	 * Set through the cache connection and cleared in onStop. While it is null, download and
	 * delete requests fall back to startService intents.
	 */
	AudioCacheService cacheService;

	/**
	 * Drives the paused-time blink; startBlinking starts it and stopBlinking stops it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(
			new BlinkRunnable7(this));

	/**
	 * Posted on the time view one second after refreshPlaybackDisplay sees the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdater2(this);

    /**
     * Last text given to setStatusText, kept so it can be saved and reapplied after rotation and
     * compared with the no-track string by the receiver.
     */
    String statusText;

    // construct string for Now Playing message, using title and artist (and album title if available)
    private String buildNowPlayingText(AudioItem item) {
    	// An item without a title or URI ends with empty text, and the method then returns an
    	// empty string rather than a formatted message.
    	String text = "";
    	if (item != null) {
    		// first, try title with artist, album and year
	    	text = item.getTitle();
	    	if (text != null && text.length() > 0) {
		    	final String artist = item.getArtist();
		        final String album = item.getAlbum();
		        final String year = item.getYear();
		        boolean haveArtist  = artist != null && artist.length() > 0;
		        boolean safeAlbum  = album  != null && album.length() > 0;
		        boolean safeYear   = year   != null && year.length() > 0;
		        // Example: title T with artist A and year Y gives T (A, Y); title T with only
		        // album B gives T (B); with none of the three the title stays bare.
		        if (haveArtist || safeAlbum || safeYear) {
		        	text += " (";
		        	if (haveArtist) {
		        		text += artist;
		        		if (safeAlbum) {
		        			text += ", " + album;
		        		}
		        		if (safeYear) {
		        			text += ", " + year;
		        		}
		        	}
		        	else {
		        		if (safeAlbum) {
		        			text += album;
		        			if (safeYear) {
		        				text += ", " + year;
		        			}
		        		}
		        		else {
		        			if (safeYear) {
		        				text += year;
		        			}
		        		}
		        	}
		        	text += ")";
		        }
		        // append the URL if the item asks for it
		        if (item.isRemote()) {
		        	// Remote items get their URI appended after a space, so the title and the
		        	// address appear together.
		        	if (text.length() > 0) {
		        		text += " ";
		        	}
		    		text += item.getUri();
		    	}
	    	}
	        else { // otherwise, use the URL
	            // Without a title the URI alone is used; a missing or empty URI leaves the text
	            // empty.
	            final String url = item.getUri();
	            if (url != null && url.length() > 0) {
	            	text = item.getUri();
	            }
	            else {
	            	text = "";
	            }
	        }
    	}
        // listening_to is a format string that takes the built text as its argument.
        return text.length() > 0 ? this.getString(R.string.listening_to, text) : "";
    }

    // start service to set device sound from the selected item
    private void setSound(int position, int type) {
		// do nothing if external storage not available
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, typeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}
        if (playlist != null) {
	        // An out-of-range position yields a null item and the could-not-get-item toast rather
	        // than an exception.
	        final AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
	        if (item != null) {
	        	// Live streams cannot be stored as a sound, so they are refused with a toast.
	        	if (item.getType().isLiveStream()) {
	        		Toast.makeText(this,
	        				getString(R.string.unable_to_set_live_stream, typeName(type)),
	        				Toast.LENGTH_LONG).show();
	        	}
	        	else {
	        		// do nothing if there is no phone and Ringtone was chosen
	        		if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
	        			// A ringtone needs telephony; notification and alarm sounds are still
	        			// allowed on devices without a phone.
	        			Toast.makeText(this,
	        					R.string.unable_to_set_ringtone_on_wifi,
	        					Toast.LENGTH_LONG).show();
	        		}
	        		else {
		    	        // The work runs in SetRingtoneService, and its result comes back later as
		    	        // a broadcast to SetRingtoneReceiver.
		    	        final Intent intent = new Intent(this, SetRingtoneService.class);
		    	        intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    	        intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
		    	        intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", type);
		    	        startService(intent);
	        		}
	        	}
	        }
	        else {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
	        }
        }
        else {
        	Toast.makeText(this,
        			R.string.error_no_playlist,
        			Toast.LENGTH_LONG).show();
        }
    }

    // return readable name for sound type
    private String typeName(int type) {
    	// Throws for any type other than the three RingtoneManager constants; callers pass only
    	// those.
    	switch (type) {
		case RingtoneManager.TYPE_ALARM:
		    return getString(R.string.alarm_sound);
		case RingtoneManager.TYPE_NOTIFICATION:
		    return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_RINGTONE:
		    return getString(R.string.ringtone);
		default:
			throw new IllegalArgumentException("Invalid type: " + type + "");
    	}
    }

    // launch background service to load playlist file or make new one
    private void loadPlaylist(long maxAgeMillis) {
        // Asks the manager service to read the saved playlist file with the given age limit; the
        // outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
        final Intent intent = new Intent(
        		"com.brivitro.classic.Radio116833.PlaylistManager.action.LOAD",
                null, this, Radio116833_PlaylistManager.class);
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116833_playlist.json");
        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    // update display and prepare some flags
    void updateList(ListView listView) {
    	// A null list view makes the whole method a no-op.
    	if (listView != null) {
        	// set up adapter to view and display if first time after creation
        	if (getListAdapter() == null) {
            	// The adapter is created on the first call; later calls reuse it and only swap in
            	// the current playlist.
            	PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116833);
            	setListAdapter(adapter);
        	}
        	else {
        		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        		if (adapter != null) {
        			adapter.setPlaylist(playlist);
        		}
        	}

            // restore saved position
        	final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        	// Restores the first visible row and its pixel offset written by saveListPosition;
        	// with nothing saved both default to 0, the top of the list.
        	if (prefs != null) {
                final int index = prefs.getInt(LIST_INDEX, 0);
                final int top = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
        	}

            // Runs only on the first call after a fresh create that has both a playlist and a
            // bound service; firstLaunch is cleared only when this block runs, so a call made
            // before binding leaves it for a later one.
            if (firstLaunch && playlist != null && audioService != null) {
            	// on first launch, start playing from the top when the service is idle
            	final boolean isPlaylist = playlist.matches(audioService.getPlaylist());
            	// Track 0 auto-plays when the service is stopped, or paused on a different
            	// playlist; a service paused on this playlist keeps its place.
            	if (audioService.isStopped() || (audioService.isPaused() && !isPlaylist)) {
            		playIndex(0);
            	}
    	        firstLaunch = false;
            }
    	}
    }

	/**
	 * Receives a finished lookup's result and passes it on to the UI thread.
	 */
	void postTrackInfo(AudioItem item, StreamInfo streamInfo) {
	    // Clearing these first means a rotation after this point no longer saves the item, so
	    // onCreate will not treat the lookup as still running.
	    trackInfoTask = null;
	    trackInfoItem = null;
		if (handler != null) {
		    // run on UI thread because showDialog() must be called there
		    handler.post(new PlaybackStarter(this, item, streamInfo));
		}
	}

	// fill track info fields from the item and its stream information
	void setTrackInfo(AudioItem item, StreamInfo streamInfo) {
		// StreamInfo.empty() is compared by identity, so only that shared instance counts as
		// having no stream data.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			final String separator = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0) {
				// Example: item title T with song S gives T, two line separators, then S.
				trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines joined by the line separator: online or offline from a non-zero
			// status, current and unique listeners, peak listeners, maximum listeners, and
			// bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streamInfo.getCurrentListeners()),
							Integer.valueOf(streamInfo.getUniqueListeners()))).append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streamInfo.getPeakListeners()))).append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streamInfo.getMaxListeners()))).append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(streamInfo.getBitrate()))).toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those sections
		// for results set through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	// whether a cached file exists for the url
	boolean isCached(String url) {
		// Needs the cache service bound; while it is unbound, or for an empty URL, the result is
		// false even if a file exists.
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getPath(url)).exists();
	}

	// hand the new playlist to the service, keeping the current track if it is in it
	void syncPlaylist(Playlist newPlaylist) {
		// Does nothing until the service is bound and a playlist is given.
		if (audioService != null && newPlaylist != null) {
			final Playlist current = audioService.getPlaylist();
			if (current != null) {
				Playlist.prepare();
				// When the service already holds the activity's current playlist only the playback
				// state is copied; otherwise a service playlist that does not match the new one is
				// left alone and nothing is handed over.
				if (!current.isIdentical(playlist)) {
					if (!current.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept only when it points at the item actually
					// playing; otherwise that item is found in the new playlist by identity and
					// then by URI, giving -1 if it is absent.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
						final AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1, or one past the end of the new list, leaves the new
					// playlist's own current index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's playback state whether or not its index
				// changed.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	// get current playlist mode if there is one; use default value otherwise
	final PlaylistMode getPlaylistMode() {
		// Lookup order: saved preference, then the activity's playlist, then the service, then
		// SEQUENTIAL. valueOf throws if the stored name is not a PlaylistMode.
		PlaylistMode playlistMode = null;
		final SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			final String name = settings.getString(PLAYLIST_MODE, null);
			if (name != null) {
				playlistMode = PlaylistMode.valueOf(name);
			}
		}
		if (playlistMode == null) {
	        if (playlist != null) {
	        	playlistMode = playlist.getPlaylistMode();
	        }
	        else {
	        	if (audioService != null) {
	        		playlistMode = audioService.getPlaylistMode();
	        	}
	        	else {
	        		playlistMode = PlaylistMode.SEQUENTIAL;
	        	}
	        }
		}
        return playlistMode;
	}

	// get saved repeat mode if there is one; off otherwise
	final RepeatMode getRepeatMode() {
		// Unlike the playlist mode this never consults the playlist or the service; with no saved
		// value the result is OFF.
		final SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			final String name = settings.getString(REPEAT_MODE, null);
			if (name != null) {
				return RepeatMode.valueOf(name);
			}
		}
		return RepeatMode.OFF;
	}

	// set song playlist mode, and maybe show a Toast to prove it
    private void setPlaylistMode(PlaylistMode mode, String message) {
		// The mode goes to both the activity's playlist and the service's playlist, which can be
		// different objects, and is then saved so that getPlaylistMode returns it next time.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		// This local shadows the field, so from here on playlist means the service's playlist.
		Playlist playlist = null;
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
    	final SharedPreferences settings =
                getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
    	if (settings != null) {
            SharedPreferences.Editor ed = settings.edit();
            if (ed != null) {
                ed.putString(PLAYLIST_MODE, mode.name());
                // commit writes synchronously, so the saved mode is in place before the toast
                // shows.
                ed.commit();
            }
    	}
        if (message != null && message.length() > 0) {
        	showToast(message);
        }
    }

	// set repeat mode, and maybe show a Toast to prove it
    private void setRepeatMode(RepeatMode mode, String message) {
    	// The service gets the repeat mode directly rather than through its playlist object.
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
    	final SharedPreferences settings =
                getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
    	if (settings != null) {
            SharedPreferences.Editor ed = settings.edit();
            if (ed != null) {
                ed.putString(REPEAT_MODE, mode.name());
                ed.commit();
            }
    	}
        if (message != null && message.length() > 0) {
        	showToast(message);
        }
    }

    void updatePlayPause(boolean isPlaying) {
    	// Pause shows only while this activity's playlist is playing; if the service is playing
    	// another playlist the play button stays visible so this one can be started.
    	boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
        // Buttons are looked up lazily, so this also works after the cached references are cleared
        // or before they are set.
        if (playButton == null) {
	        playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
        }
        if (pauseButton == null) {
	        pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
        }
    }

    /**
     * True for any non-null value that differs from lastBadHtml. A null value gives false, so a
     * live stream with no URI gets empty info instead of a fetch.
     */
    boolean differsFromLastBad(String hash) {
    	return hash != null &&
    			!hash.equals(lastBadHtml);
    }

    // select the track and ask the service to play it
    void playIndex(int index) {
    	// The playlist's index moves even while the service is unbound, so the selected row still
    	// changes.
    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
    	}
    	// A null item at the index, or an unbound service, starts nothing further.
    	if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
    		// The service is given this playlist and told not to auto-play before the explicit
    		// play intent names the track index.
    		audioService.setPlaylist(playlist);
    		audioService.refresh();
    		audioService.setAutoPlay(false);
    		final Intent intent = new Intent(
    				audioService.getPlayAction(), null, this, audioService.getClass());
    		intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
    		startService(intent);
    		// Cleared so that the next setStatusText finds the title view again and
    		// refreshPlaybackDisplay resets the title.
    		trackTitle = null;
    		// If the service is not yet bound, the same play intent is used to bind it; otherwise
    		// the display is refreshed at once.
    		if (!bound) {
    			bindRequested = true;
    			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    		}
    		else {
    			refreshPlaybackDisplay();
    		}
    	}
    }

    void showToast(String message) {
    	// Null or empty messages are ignored.
    	if (message != null && message.length() > 0) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(message);
    			toast.show();
    		}
    	}
    }

    //////////////////////////////////
    // Playlist saving and expanding
    //////////////////////////////////

    private void saveListPosition() {
    	// Saves the first visible row and its top offset, which is 0 or negative once scrolled;
    	// for example, row 5 scrolled up 30 pixels stores 5 and -30, matching what updateList
    	// passes to setSelectionFromTop.
    	final int index = getListView().getFirstVisiblePosition();
        int top = 0;
        final View vw = getListView().getChildAt(0);
        if (vw != null) {
        	top = vw.getTop();
        }
    	final SharedPreferences settings =
                getPreferences(Context.MODE_PRIVATE);
    	if (settings != null) {
            SharedPreferences.Editor ed = settings.edit();
            if (ed != null) {
                ed.putInt(LIST_INDEX, index);
                ed.putInt(LIST_TOP, top);
                // When there is a playlist, its playback state name and current index are stored
                // as well.
                if (playlist != null) {
                	ed.putString(PLAYER_STATE, playlist.getPlaybackState().name());
                	ed.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                ed.commit();
            }
    	}
    }

    // launch service to load expanded playlist in background
    @SuppressWarnings("deprecation")
	final void expandPlaylist() {
        // Builds a named playlist with modes but no resource arrays, registers it as the manager's
        // current playlist, then asks the manager to fill it from the four resource arrays;
        // PlaylistManagerReceiver installs the result on PLAYLIST_EXPANDED.
        final Intent intent = new Intent("com.brivitro.classic.Radio116833.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Radio116833_PlaylistManager.class);

		final String hash = "Radio116833/radio_playlist_495705_504518_116833";
		final PlaylistBuilder builder = new PlaylistBuilder(this);
		final Playlist playlist = builder.setName(hash)
											.setSource(PlaylistSource.AUTOMATIC)
											.setPlaylistMode(getPlaylistMode())
											.setRepeatMode(RepeatMode.OFF)
											.setOwner(getClass().getName())
											.build();
		// A failed build keeps the current playlist and only redraws the list.
		if (playlist != null) {
			Radio116833_PlaylistManager.setCurrentPlaylist(playlist);
	        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116833_track_files);
	        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116833_track_titles);
	        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116833_track_descriptions);
	        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116833_track_types);
	        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116833_playlist.json");
	        // expanded playlist is saved
	        intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status makes the
	        // receiver hide it.
	        showRefreshProgress();
		}
		else { // error making playlist
			Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
    }

    final boolean isPlayingPlaylist() {
        // False while unbound or without a playlist; otherwise Playlist.matches decides against
        // the service's playlist.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    // if either prog timer or time display is null, do nothing, else stop the paused-time blink
    // and show the time
    void stopBlinking() {
    	if (progressTimer != null && timeCurrent != null) {
        	progressTimer.stop();
        	timeCurrent.setVisibility(View.VISIBLE);
    	}
    }

    /** Paused: the timer starts blinking the time. */
    void startBlinking() {
    	if (progressTimer != null) {
    		progressTimer.start();
    	}
    }

    private boolean isPhoneAvailable() {
        final TelephonyManager telephonyManager =
        	(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony manager counts as a phone being available; only an explicit
        // PHONE_TYPE_NONE gives false.
        return telephonyManager == null ||
        		telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent buildShareIntent() {
	    String trackName = "";
    	// Prefers the service's live title and remote URI while it is active, then the activity's
    	// current playlist item, and finally the station name.
    	if (audioService != null && audioService.isActive()) {
    		final String title = audioService.getTrackTitle();
    		// The no-track placeholder is never shared as a title.
    		if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
	            trackName = this.getString(R.string.listening_to, title);
    		}
    		final AudioItem item = audioService.getCurrentItem();
    		if (item != null && item.isRemote()) {
    			if (trackName.length() > 0) {
    				trackName += " ";
    			}
    			trackName += item.getUri();
    		}
    	}
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
        	trackName = buildNowPlayingText(playlist.getCurrentItem());
        }
    	// Example: an active service with an empty title and a local item leaves the text empty,
    	// so the station-name message is used.
    	if (trackName.length() == 0) {
    		final String appName = ShareHelper.getStationName(this, theme);
    		trackName = this.getString(R.string.listening_to, appName);
        }
    	final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, trackName);
    	return intent;
    }

    //////////////////////////////////////////////////
    // code supporting indeterminate progress bar
    //////////////////////////////////////////////////

    private void showRefreshProgress() {
        // Before the menu exists there is no item to put the spinner on, so the request is
        // remembered in progressPending.
        if (refreshItem != null) {
    		refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	progressPending = false;
    	}
    	else {
    		progressPending = true;
    	}
    }

    void resetProgress() {
        // Same reset as a Stopped broadcast: the seek bar and time go back to zero.
        if (seekBar == null) {
	        seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
			 seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    void setTimeText(String text) {
        if (timeCurrent == null) {
	        timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
    	// The pending flag is cleared even without a menu, so creating the menu later does not
    	// bring back a finished spinner.
    	progressPending = false;
    }

    final void setStatusText(String status) {
        // Stored even when the view is missing, so it can be saved and reapplied later.
        statusText = status;
        if (trackTitle == null) {
	        trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(status);
        }
    }

    // show title, time and play state of the service's current track
    final void refreshPlaybackDisplay() {
    	// Does nothing while unbound or when the service is playing another playlist.
    	if (audioService != null && isPlayingPlaylist()) {
    		if (audioService.isActive()) {
    			// The title is set only while trackTitle is null, that is after onStop or
    			// playIndex cleared it; otherwise the text set by broadcasts stays.
    			if (trackTitle == null) {
    				setStatusText(audioService.getTrackTitle());
    			}
    			final int position = audioService.getPosition();
    			// A position of -1 means none is known and shows 0:00.
    			if (position != -1) {
    				setTimeText(TimeFormatter.format(position));
    			}
    			else {
    				setTimeText("0:00");
    			}
    			if (audioService.isPlaying() && timeCurrent != null) {
    				// Schedules progressUpdater once, 1000 ms later, on the time view's queue.
    				timeCurrent.postDelayed(progressUpdater, 1000L);
    			}
    		}
    		else {
    			setTimeText("0:00");
    		}
    		updatePlayPause(audioService.isPlaying());
    	}
    }

    final void savePlaylist() {
    	// The playlist reaches the manager through its static current-playlist slot, set just
    	// before the service starts, because the intent carries only the file name.
    	final Intent intent = new Intent("com.brivitro.classic.Radio116833.PlaylistManager.action.SAVE",
    			null, this, Radio116833_PlaylistManager.class);
    	intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116833_playlist.json");
    	Radio116833_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
    }

    @Override
	protected void onActivityResult(int requestCode, int responseCode, Intent i) {
    	super.onActivityResult(requestCode, responseCode, i);
	}

	@Override
    public void onBackPressed() {
    	LifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }

    // button click
	@Override
	public void onClick(View view) {
        if (view != null) {
        	final int id = view.getId();
        	// Play first hands the service this playlist, so it plays this screen's track even if
        	// it was on another one; the index falls back to 0 without a playlist.
        	if (id == R.id.play) {
                if (audioService != null) {
                	audioService.setPlaylist(playlist);
                	audioService.refresh();
                    final Intent intent = new Intent(
                    		audioService.getPlayAction(), null, this, audioService.getClass());
            		intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX",
            				playlist != null ? playlist.getCurrentIndex() : 0);
            		intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
        			startService(intent);
				}
        	}
    		else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent intent = new Intent(
                    		audioService.getPauseAction(), null, this, audioService.getClass());
        			startService(intent);
    			}
    		}
        	else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent intent = new Intent(
                    		audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
        	}
        	else if (id == R.id.prev) {
        		// While this playlist is playing the service steps back; otherwise only the local
        		// current index moves and rows redraw, without starting playback.
        		if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(
                    		audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
        		}
                else if (playlist != null) {
                    // just load new track, don't start playing
                	playlist.previous();
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
                }
        		else {
                	Toast.makeText(this,
                			R.string.error_no_playlist,
                			Toast.LENGTH_LONG).show();
        		}
        	}
        	else if (id == R.id.next) {
        		// Same split as previous: the service advances if it is playing this playlist,
        		// otherwise only the local index moves.
        		if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(
                    		audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
        		}
                else if (playlist != null) {
                    // just load new track, don't start playing
                    playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
                }
        		else {
                	Toast.makeText(this,
                			R.string.error_no_playlist,
                			Toast.LENGTH_LONG).show();
        		}
        	}
        	else if (id == R.id.indicator_shuffle_box) {
            	// Toggles from the effective mode returned by getPlaylistMode, so any mode other
            	// than SEQUENTIAL switches to SEQUENTIAL.
            	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
            		setPlaylistMode(
            				PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
            	}
            	else {
            		setPlaylistMode(
            				PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
            	}
        	}
        	else if (id == R.id.indicator_repeat_box) {
            	RepeatMode mode = getRepeatMode();
            	// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for each
            	// step.
            	switch (mode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
	                        getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
	                        getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF,
	                        getString(R.string.repeat_is_off));
				default:
					break;
            	}
        	}
        }
	}

	// context menu item selected
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
	    boolean result = false;

	    // The item id carries the list position set in onCreateContextMenu, and the group id
	    // selects the action.
	    final int index = menuItem.getItemId();
	    if (index != -1) {
	    	// Example: position 3 with an offset of 0 acts on playlist item 3.
	    	final int relativeIndex = index + indexOffset;
		    switch (menuItem.getGroupId()) {
		    case MENU_RINGTONE:
		    	if (canSetRingtone) {
			        setSound(relativeIndex, RingtoneManager.TYPE_RINGTONE);
		        }
		        // Each sound group is reported as handled even when its flag is off, so the
		        // superclass never sees it.
		        result = true;
		        break;
		    case MENU_NOTIFICATION:
		    	if (canSetNotification) {
			        setSound(relativeIndex, RingtoneManager.TYPE_NOTIFICATION);
		        }
		        result = true;
		        break;
		    case MENU_ALARM:
		    	if (canSetAlarm) {
			        setSound(relativeIndex, RingtoneManager.TYPE_ALARM);
		        }
		        result = true;
		        break;
		    case MENU_SHARE:
		    	if (canShare) {
			        // prepare to show chooser with various sharing apps
	                Intent intent = null;
	                if (playlist != null) {
	                	final AudioItem item = playlist.getItem(relativeIndex);
		                if (item != null) {
		                    final String track = buildNowPlayingText(item);
		                    String trackName = track;
		                    if (trackName.length() == 0) {
		                    	final String appName = ShareHelper.getStationName(this, theme);
		                    	trackName = this.getString(R.string.listening_to, appName);
		                    }
		    		    	intent = new Intent(Intent.ACTION_SEND);
		    		        intent.setType("text/plain");
		    		        intent.putExtra(android.content.Intent.EXTRA_TEXT, trackName);
		                }
		                else {
		    				Toast.makeText(this,
		    						R.string.error_could_not_get_selected_item,
		    						Toast.LENGTH_LONG).show();
		                }
	                }
	                else {
	    				Toast.makeText(this,
	    						R.string.error_no_playlist,
	    						Toast.LENGTH_LONG).show();
	                }
	                if (intent != null) {
			    	    startActivity(intent);
	                }
		        }
		        result = true;
		        break;
		    case MENU_PLAYER:
		    	// Both player and start simply play the row through playIndex.
		    	playIndex(relativeIndex);
		        result = true;
		        break;
		    case MENU_START:
		    	playIndex(relativeIndex);
		    	result = true;
		        break;
		    case MENU_PAUSE:
		    	// Pause, stop and reset act on the service only if this row is the service's
		    	// current track in this playlist; other rows are ignored.
		    	if (audioService != null && playlist != null &&
		    			playlist.matches(audioService.getPlaylist()) &&
		    			playlist.isCurrentIndex(relativeIndex)) {
		    		audioService.refresh();
		    		audioService.setAutoPlay(false);
		            final Intent intent = new Intent(
		            		audioService.getPauseAction(), null, this, audioService.getClass());
		    		startService(intent);
		    	}
		        result = true;
		        break;
		    case MENU_STOP:
		    	if (audioService != null && playlist != null &&
		    			playlist.matches(audioService.getPlaylist()) &&
		    			playlist.isCurrentIndex(relativeIndex)) {
		    		audioService.refresh();
		    		audioService.setAutoPlay(false);
		            final Intent intent = new Intent(
		            		audioService.getStopAction(), null, this, audioService.getClass());
		    		startService(intent);
		    	}
		        result = true;
		        break;
		    case MENU_RESET:
		    	if (audioService != null && playlist != null) {
			    	boolean changed = false;
			    	// For the playing row, reset rewinds the service and zeroes the cached resume
			    	// position; for other rows only the cache position is zeroed, which needs the
			    	// cache service bound.
			    	if (playlist.matches(audioService.getPlaylist()) &&
			    			playlist.isCurrentIndex(relativeIndex)) {
			    		audioService.refresh();
			    		audioService.setAutoPlay(false);
			            audioService.rewind();
			    		if (cacheService != null) {
			        		cacheService.setItemPosition(playlist.getItemUri(relativeIndex), 0);
			    		}
			    		changed = true;
			    	}
			    	else {
			    		if (cacheService != null) {
			        		cacheService.setItemPosition(playlist.getItemUri(relativeIndex), 0);
			    			changed = true;
			    		}
			    	}
			    	if (changed) {
						final BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
			    	}
		    	}
		        result = true;
		        break;
	    	case MENU_TRACK_INFO:
		    	if (playlist != null) {
					final AudioItem item = playlist.getItem(relativeIndex);
					if (item != null) {
						item.getType().isLiveStream();
						trackInfoItem = item;
						// The lookup itself starts when the getting-info dialog is prepared;
						// trackInfoItem tells onPrepareDialog which item to look up.
						showDialog(DIALOG_GETTING_INFO);
					}
		    	}
		        result = true;
		        break;
		    case MENU_DOWNLOADS:
		        if (playlist != null) {
	            	final AudioItem item = playlist.getItem(relativeIndex);
		            // Live streams and non-downloadable items are skipped. The last download
		            // argument is true here and false for a plain download, matching the AUTOPLAY
		            // extra of the intent fallback.
		            if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
		            	if (cacheService != null) {
	                		cacheService.download(item.getUri(), false, true);
		            	}
		            	else {
		                    // launch cache service to add to downloads and autoplay
		                    final Intent intent = new Intent(
		                    		"com.brivitro.classic.AudioCache.action.DOWNLOAD",
		                            null,
		            	            this.getApplicationContext(),
		            	            AudioCacheService.class);
		                    intent.putExtra("com.brivitro.classic.extra.FROM_URI", item.getUri());
		                    intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
		                    startService(intent);
		            	}
		            }
		        }
		        result = true;
		        break;
		    case MENU_DOWNLOAD:
		        if (playlist != null) {
	            	final AudioItem item = playlist.getItem(relativeIndex);
		            if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
		            	if (cacheService != null) {
	                		cacheService.download(item.getUri(), false, false);
		            	}
		            	else {
		                    // launch cache service to add to downloads only
		                    final Intent intent = new Intent(
		                    		"com.brivitro.classic.AudioCache.action.DOWNLOAD",
		                            null,
		        	            	this.getApplicationContext(),
		        	            	AudioCacheService.class);
		                    intent.putExtra("com.brivitro.classic.extra.FROM_URI", item.getUri());
		                    intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
		                    startService(intent);
		            	}
		            }
		        }
		        result = true;
		        break;
		    case MENU_DELETE:
		        if (playlist != null) {
	            	final AudioItem item = playlist.getItem(relativeIndex);
		            if (item != null) {
		            	if (cacheService != null) {
	                		cacheService.deleteItem(item.getUri());
		            	}
		            	else {
		                    // launch cache service to delete the item
		                    final Intent intent = new Intent(
		                    		"com.brivitro.classic.AudioCache.action.DELETE",
		                            null,
		        	            	this.getApplicationContext(),
		        	            	AudioCacheService.class);
		                    intent.putExtra("com.brivitro.classic.extra.FROM_URI", item.getUri());
		                    startService(intent);
		            	}
		            }
		        }
		        result = true;
		        break;
		    case MENU_CANCEL:
		        // Cancel needs the bound cache service; there is no intent fallback.
		        if (playlist != null && cacheService != null) {
	            	final AudioItem item = playlist.getItem(relativeIndex);
		            if (item != null) {
	                	cacheService.cancelDownload(item.getUri());
	            	}
		        }
				result = true;
				break;
			default:
				break;
		    }
	    }
	    // Only items outside the groups above reach the superclass.
	    if (!result) {
	        // not handled here, so let the superclass handle it
	        result = super.onContextItemSelected(menuItem);
	    }
	    return result;
	}

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
        	// The stub is replaced by the radio controls layout.
        	musicControls.setLayoutResource(R.layout.radio_controls);
        	// With View.NO_ID the inflated layout keeps its own id.
        	musicControls.setInflatedId(View.NO_ID);
        	final View inflated = musicControls.inflate();
        	// If inflation yields no view, the stub is hidden.
        	if (inflated == null) {
        		musicControls.setVisibility(View.GONE);
        	}
        	else {
    			final TextView label = (TextView)inflated.findViewById(R.id.track_title);
    			if (label != null) {
    				try {
    					// A parse failure leaves the label's default color.
    					label.setTextColor(ColorParser.parse("#bebebe"));
    				} catch (IllegalArgumentException exc) {
    					// don't care
    				}
    			}
        	}
        }

        // Play, pause and stop route their clicks to onClick.
        if (playButton == null) {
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

        // Read only once, so a theme already set on this instance is kept.
        if (theme == -1) {
        	theme = ShareHelper.getThemeId(this);
        }

		final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

	        ShareHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));

	        ShareHelper.applyTheme(this, actionBar, theme);
        }

        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}

    	boolean isGettingTrackInfo = false;

        // Track-info state and UI flags are restored before the playlist logic below, which reads
        // showingTrackInfo and isGettingTrackInfo.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean(IS_SHOWING_TRACK_INFO);
        	lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
    		trackInfoItem = (AudioItem) savedInstanceState.getParcelable(IS_GETTING_TRACK_INFO);
        	if (trackInfoItem != null) {
        		isGettingTrackInfo = true;
        	}
        	trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
        	trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
        	trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
        	trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
        	trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
        	trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
        	trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            // A null saved text leaves the title view untouched.
            if (statusText != null) {
		        // repeated here because text is lost during rotations
				setStatusText(statusText);
            }

	        progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);

	        needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);

	        playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // True only for a fresh start; updateList uses it to auto-play the first track once.
        firstLaunch = savedInstanceState == null;

        // While the manager is already loading or expanding, no new request is sent and its
        // broadcast is left to PlaylistManagerReceiver.
        if (Radio116833_PlaylistManager.isLoadingOrExpanding(this)) {
        	// A recreated activity already restored these flags from the bundle; only a fresh
        	// start computes them.
        	if (savedInstanceState == null) {
	    		playlistExpandable =
	            	Playlist.isExpandable(
	                		this,
	                		R.array.Radio116833_track_types,
	                		R.array.Radio116833_track_files);
    	        needRefreshAction = playlistExpandable;
        	}
        	if (Radio116833_PlaylistManager.isExpanding(this)) {
				// set progress for refresh button
		        showRefreshProgress();
        	}
        }
        else {
	        playlistExpandable = Playlist.isExpandable(
	        		this,
	        		R.array.Radio116833_track_types,
	        		R.array.Radio116833_track_files);

	        if (playlistExpandable) {

	            needRefreshAction = true;

	            // load saved playlist if it is no older than 1 day
	            long maxAge = 0;
		        // The one-day limit (86,400,000 ms) drops to 0 when a track-info dialog or lookup
		        // is being restored.
		        if (!showingTrackInfo && !isGettingTrackInfo) {
	            	maxAge = 1000L * 60 * 60 * 24;
		        }
	            loadPlaylist(maxAge);
	        }
	        else {
		        final String hash = "Radio116833/radio_playlist_495705_504518_116833";
		        // A non-expandable playlist is built synchronously from the resource arrays and
		        // shown right away.
		        playlist = new PlaylistBuilder(this)
		        					.setName(hash)
		        					.setResources(
		        							this,
		        							R.array.Radio116833_track_files,
		        							R.array.Radio116833_track_titles,
		        							R.array.Radio116833_track_descriptions,
		        							R.array.Radio116833_track_types)
									.setSource(PlaylistSource.AUTOMATIC)
									.setPlaylistMode(getPlaylistMode())
									.setRepeatMode(RepeatMode.OFF)
									.setOwner(getClass().getName())
									.build();
		        updateList(listView);
	        }
        }

        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(
				this,
				(LinearLayout)findViewById(R.id.contentLayout));

		ScreenHelper.init(this);

        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	// The rotation at creation time is recorded for later comparison.
        	lastRotation = display.getRotation();
        }
	}

	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item ids are the raw list position; onContextItemSelected adds the offset again to reach
        // the playlist index.
        final int index = info.position + indexOffset;
    	if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
				menu.setHeaderTitle(item.getTitle());
            	// Track info is offered for every valid item; the remaining entries depend on the
            	// can-set flags, and ringtones also need a phone.
            	menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
            	menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (canSetRingtone && isPhoneAvailable()) {
            	menu.add(MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotification) {
            	menu.add(MENU_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarm) {
            	menu.add(MENU_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (canShare) {
                menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
    	}
    }

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		switch (dialogId) {

		case DIALOG_WELCOME:
			dialog = DialogFactory.create(this);
	    	break;

		case DIALOG_TRACK_INFO:
			final LayoutInflater inflater = LayoutInflater.from(this);
	    	// The view is kept in trackInfoView because onPrepareDialog fills it each time the
	    	// dialog is shown.
	    	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
				.setOnCancelListener(new DialogCancelListener5(this));
	        dialog = builder.create();
			break;

		case DIALOG_GETTING_INFO:
	    	// Indeterminate spinner shown while the lookup started in onPrepareDialog runs;
	    	// cancelling it goes to DownloadCancelListener.
	    	final ProgressDialog result = new ProgressDialog(this);
	    	dialog = result;
			result.setMessage(this.getString(R.string.getting_track_info));
		    result.setIndeterminate(true);
	        result.setOnCancelListener(new DownloadCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(dialogId);
			break;
	    }
	    return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    final MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
    	// Without showShare the share item is removed from the inflated menu.
    	if (showShare) {
    		// locate MenuItem with ShareActionProvider
    		MenuItem item = menu.findItem(R.id.share);
    		if (item != null) {
    			ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
    			if (actionProvider != null) {
    				actionProvider.setShareHistoryFileName("share_history.xml");
    				// set intent for share action
    				Intent intent = buildShareIntent();
    				actionProvider.setShareIntent(intent);
    			}
    		}
    	}
    	else {
    		menu.removeItem(R.id.share);
    	}

        // Inflate the menu; this adds items to the action bar.
		inflater.inflate(R.menu.default_options_menu, menu);

    	// keep refresh action only if needed
        if (needRefreshAction) {
	        // refreshItem is set before showRefreshProgress so that a pending spinner can be
	        // attached to it.
	        refreshItem = menu.findItem(R.id.refresh);
	        if (progressPending) {
	            showRefreshProgress();
	        }
	    }
        else {
        	// Cleared so later spinner calls only touch the pending flag.
        	refreshItem = null;
			menu.removeItem(R.id.refresh);
        }

        final boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

    @Override
	protected void onDestroy() {
    	LifecycleHelper.onDestroy(this);

	       super.onDestroy();

    	// The lookup task is cancelled and forgotten together with its item.
    	if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}

		trackInfoItem = null;
		this.audioService = null;

        // release the image so the activity is not held
    	if (artView != null) {
			// Drawables are detached before the view reference is dropped.
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
    	}
    }

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = indexOffset + position;
		// Negative indices are ignored.
		if (index >= 0) {
            playIndex(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(
                		audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        	break;
		case R.id.refresh:
	    	// The list position is saved first so that updateList can restore it when the expanded
	    	// playlist is shown.
	    	saveListPosition();
			expandPlaylist();
			handled = true;
            break;
        case R.id.share:
    	    startActivity(buildShareIntent());
    	    handled = true;
			break;
        // Shuffle items leave handled false, so the item also reaches ShareHelper and the
        // superclass.
        case R.id.shuffle_mode_on:
    		setPlaylistMode(PlaylistMode.SHUFFLE, null);
        	break;
        case R.id.shuffle_mode_off:
    		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        	break;
        case R.id.repeat_mode_off:
            // Repeat items count as handled only with a playlist; otherwise they pass on to the
            // helpers.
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
        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	handled = true;
        	break;
        default:
        	break;
        }
        // Short-circuit evaluation: the helper and the superclass see only items not handled
        // above.
        return handled || ShareHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
    	super.onPause();

        // Position is saved on every pause so a later updateList or refresh can restore it.
        saveListPosition();

        retainingInstance = false;
	}

	@Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
	       super.onPrepareDialog(dialogId, dialog);

	       // Each optional section (artist, album, year, stream status, description) shows its
	       // heading, divider and text only when its string is non-empty; otherwise all three are
	       // hidden so no empty header remains.
	       if (dialogId == DIALOG_TRACK_INFO) {
    		   if (showingTrackInfo) {
    			   if (trackInfoView != null) {
    		    	   TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
    		    	   if (textView != null) {
    		    		   if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    		    			   textView.setText(trackInfoTitle);
    		    		   }
    		    		   else {
    		    			   // A missing title shows a placeholder instead of hiding the row.
    		    			   textView.setText(this.getString(R.string.track_has_no_title));
    		    		   }
    		    	   }
    		    	   View heading = trackInfoView.findViewById(R.id.artist_heading);
    		    	   View line = trackInfoView.findViewById(R.id.artist_line);
    		    	   textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
    		    	   if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    		    		   if (heading != null) {
    		    			   heading.setVisibility(View.VISIBLE);
    		    		   }
    		    		   if (line != null) {
    		    			   line.setVisibility(View.VISIBLE);
    		    		   }
    		    		   if (textView != null) {
    		    			   textView.setText(trackInfoArtist);
    		    			   textView.setVisibility(View.VISIBLE);
    		    		   }
       		    	   }
    		    	   else {
    		    		   if (heading != null) {
    		    			   heading.setVisibility(View.GONE);
    		    		   }
    		    		   if (line != null) {
    		    			   line.setVisibility(View.GONE);
    		    		   }
    		    		   if (textView != null) {
    		    			   textView.setVisibility(View.GONE);
    		    		   }
    		    	   }
    		    	   heading = trackInfoView.findViewById(R.id.album_heading);
    		    	   line = trackInfoView.findViewById(R.id.album_line);
    		    	   textView = (TextView)trackInfoView.findViewById(R.id.album_text);
    		    	   if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    		    		   if (heading != null) {
    		    			   heading.setVisibility(View.VISIBLE);
    		    		   }
    		    		   if (line != null) {
    		    			   line.setVisibility(View.VISIBLE);
    		    		   }
    		    		   if (textView != null) {
    		    			   textView.setText(trackInfoAlbum);
    		    			   textView.setVisibility(View.VISIBLE);
    		    		   }
    		    	   }
    		    	   else {
    		    		   if (heading != null) {
    		    			   heading.setVisibility(View.GONE);
    		    		   }
    		    		   if (line != null) {
    		    			   line.setVisibility(View.GONE);
    		    		   }
    		    		   if (textView != null) {
    		    			   textView.setVisibility(View.GONE);
    		    		   }
    		    	   }
    		    	   heading = trackInfoView.findViewById(R.id.year_heading);
    		    	   line = trackInfoView.findViewById(R.id.year_line);
    		    	   textView = (TextView)trackInfoView.findViewById(R.id.year_text);
    		    	   if (trackInfoYear != null && trackInfoYear.length() > 0) {
    		    		   if (heading != null) {
    		    			   heading.setVisibility(View.VISIBLE);
    		    		   }
    		    		   if (line != null) {
    		    			   line.setVisibility(View.VISIBLE);
    		    		   }
    		    		   if (textView != null) {
    		    			   textView.setText(trackInfoYear);
    		    			   textView.setVisibility(View.VISIBLE);
    		    		   }
    		    	   }
	           		   else {
    		    		   if (heading != null) {
    		    			   heading.setVisibility(View.GONE);
    		    		   }
    		    		   if (line != null) {
    		    			   line.setVisibility(View.GONE);
    		    		   }
    		    		   if (textView != null) {
    		    			   textView.setVisibility(View.GONE);
    		    		   }
    		    	   }
    		    	   heading = trackInfoView.findViewById(R.id.shoutcast_heading);
    		    	   line = trackInfoView.findViewById(R.id.shoutcast_line);
    		    	   textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    		    	   if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    		    		   if (heading != null) {
    		    			   heading.setVisibility(View.VISIBLE);
    		    		   }
    		    		   if (line != null) {
    		    			   line.setVisibility(View.VISIBLE);
    		    		   }
    		    		   if (textView != null) {
    		    			   textView.setText(trackInfoShoutcast);
    		    			   textView.setVisibility(View.VISIBLE);
    		    		   }
	           		   }
    		    	   else {
    		    		   if (heading != null) {
    		    			   heading.setVisibility(View.GONE);
    		    		   }
    		    		   if (line != null) {
    		    			   line.setVisibility(View.GONE);
    		    		   }
    		    		   if (textView != null) {
    		    			   textView.setVisibility(View.GONE);
    		    		   }
    		    	   }
    		    	   heading = trackInfoView.findViewById(R.id.description_heading);
    		    	   line = trackInfoView.findViewById(R.id.description_line);
    		    	   textView = (TextView)trackInfoView.findViewById(R.id.description_text);
    		    	   if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    		    		   if (heading != null) {
    		    			   heading.setVisibility(View.VISIBLE);
    		    		   }
    		    		   if (line != null) {
    		    			   line.setVisibility(View.VISIBLE);
    		    		   }
    		    		   if (textView != null) {
    		    			   textView.setText(trackInfoDescription);
    		    			   textView.setVisibility(View.VISIBLE);
        		    		   ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
        		    		   if (scrollView != null) {
        		    			   Runnable runner = new ScrollToPositionRunnable4(this, scrollView);
        		    			   // Posting defers the scroll until the text change has been
        		    			   // handled by the view.
        		    			   scrollView.post(runner);
        		    		   }
    		    		   }
	           		   }
    		    	   else {
    		    		   if (heading != null) {
    		    			   heading.setVisibility(View.GONE);
    		    		   }
    		    		   if (line != null) {
    		    			   line.setVisibility(View.GONE);
    		    		   }
    		    		   if (textView != null) {
    		    			   textView.setVisibility(View.GONE);
    		    		   }
    		    	   }
    			   }
    		   }
	       }
	       else if (dialogId == DIALOG_GETTING_INFO) {
	    		// Picks a lookup by item kind: live streams are fetched with HtmlFetchTask unless
	    		// the URI equals lastBadHtml, assets have metadata read from the packaged file,
	    		// and other items use StreamLoadTask.
	    		final AudioItem item = trackInfoItem;
	    		if (item != null) {
	    			if (item.getType().isLiveStream()) {
	    	    		if (differsFromLastBad(item.getUri())) {
	                		trackInfoItem = item;
	                        ResolveListener resolveListener = new ResolveListener(this, item);
	                        HtmlFetchTask checkTask = new HtmlFetchTask(resolveListener);
	                        trackInfoTask = checkTask;
	                        checkTask.execute(new String[] { item.getUri() });
	                    }
	                    else {
	                    	// supply minimum valid data
	            		    postTrackInfo(item, StreamInfo.empty());
	                    }
	    			}
	    			else {
	    				trackInfoItem = item;
	    				TrackInfoListener listener = new TrackInfoListener(this, item);
	    				if (item.isAsset()) {
	                        MetadataTask metadataTask = new MetadataTask(listener);
                            trackInfoTask = metadataTask;
	                        try {
	                            String fileUrl = item.getUri();
	                            String folderUrl = (playlist != null) ? playlist.getFolder() : null;
	                            // Example: folder radio and file a.mp3 give radio/a.mp3; a null or
	                            // empty folder uses the file name alone.
	                            String path = folderUrl != null && !"".equals(folderUrl)
	                            		? folderUrl + "/" + fileUrl : fileUrl;
	                    		metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
	                        }
	                        catch (IOException exc) {
	                            exc.printStackTrace();
	                            // If the asset cannot be opened, the pending lookup is cleared and
	                            // ShowTrackInfoRunnable2 is posted instead.
	                            trackInfoTask = null;
	                            trackInfoItem = null;
	                            if (this.handler != null) {
	                            	handler.post(new ShowTrackInfoRunnable2(this, item));
	                            }
	                        }
	    				}
	    				else {
	    					StreamLoadTask streamTask = new StreamLoadTask(listener);
	    					trackInfoTask = streamTask;
	    					streamTask.execute(new String[] { item.getUri() });
	    				}
	    			}
	    		}
	    		else if (handler != null) {
	    			// With no item to look up, UnableToGetInfoRunnable is posted.
	    			handler.post(new UnableToGetInfoRunnable(this));
	    		}
	       }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	    if (playlistExpandable) {
	    	LifecycleHelper.onRestart();
			// If the manager last finished by expanding, the playlist is expanded again; after a
			// save it is reloaded with the one-day limit; other statuses do nothing.
			PlaylistStatus status = Radio116833_PlaylistManager.readStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
	            expandPlaylist();
            }
    		else if (status == PlaylistStatus.SAVED) {
	            long maxAge = 1000L * 60 * 60 * 24; // 1 day
    			loadPlaylist(maxAge);
            }
    	}
	}

	@Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        // Kept until onResume, when the list view exists to receive it.
        listState = inState.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

	    if (listState != null) {
	        // Applied once and then cleared, so later resumes keep the user's current scroll.
	        getListView().onRestoreInstanceState(listState);
	        listState = null;
	    }

  	    LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
    }

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Also kept in listState, so a resume of this same instance reapplies it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);

    	// The item is saved only while a lookup is pending, which makes onCreate treat it as still
    	// running after recreation.
    	if (trackInfoItem != null) {
    		outState.putParcelable(IS_GETTING_TRACK_INFO, trackInfoItem);
    	}
    	outState.putString(LAST_BAD_HTML, lastBadHtml);

    	outState.putBoolean(IS_SHOWING_TRACK_INFO, showingTrackInfo);

    	// The scroll offset is saved only when the dialog's view exists and it is showing.
    	if (showingTrackInfo && trackInfoView != null) {
    		View view = trackInfoView.findViewById(R.id.scrollview);
    		if (view != null) {
	        	trackInfoScrollY = view.getScrollY();
	            outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
    		}
    	}

    	outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
    	outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
    	outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
    	outState.putString(TRACK_INFO_YEAR, trackInfoYear);
    	outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    	outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);

        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);

        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);
    }

	@Override
	protected void onStart() {
		super.onStart();

    	LifecycleHelper.onStart(this);

		final ActionBar actionBar = getSupportActionBar();

	    ShareHelper.updateActionBar(actionBar, theme);

	    playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to the audio service
        if (!bound && !bindRequested) {
        	// Marked before binding; the flag is cleared again only in onStop.
        	bindRequested = true;
            Intent intent = new Intent("com.brivitro.classic.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound) {
            // bindService returns whether binding began; a false result is tried again on the next
            // onStart.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Register for Intent broadcasts about the state of our playback
    	if (audioServiceReceiver == null) {
            // Receivers are created per start and unregistered in onStop, so broadcasts reach the
            // activity only while it is started.
            final IntentFilter audioIntentFilter =
                    new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.brivitro.classic.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, audioIntentFilter);
    		}
    	}

    	if (setRingtoneReceiver == null) {
			final IntentFilter intentFilter =
			        new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

        if (playlistManagerReceiver == null) {
			final IntentFilter intentFilter =
			        new IntentFilter("com.brivitro.classic.Radio116833.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.brivitro.classic.Radio116833.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.brivitro.classic.Radio116833.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.brivitro.classic.Radio116833.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.brivitro.classic.Radio116833.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

        // Redraws from the service if it is already bound; otherwise nothing happens here.
        refreshPlaybackDisplay();
	}

    @Override
    protected void onStop() {
        super.onStop();

    	if (playlistExpandable) {
    		// An expandable playlist is saved when leaving, unless the manager is already saving
    		// or expanding it.
    		if (!Radio116833_PlaylistManager.isSavingOrExpanding(this)) {
    			savePlaylist();
    		}
    	}

    	if (cacheSyncTask != null) {
    		cacheSyncTask.cancel(true);
    		cacheSyncTask = null;
    	}

        // Unbinds even when only a request was made, since bindService was called either way.
        if (bound || bindRequested) {
            unbindService(audioConnection);
            bound = false;
            bindRequested = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            // The cache service handle is dropped with the binding, so later requests use the
            // intent fallbacks.
            cacheService = null;
        }

        if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

        if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

        if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

    	// Views are dropped so they are looked up again on the next start.
    	trackTitle = null;
        seekBar = null;

        hideRefreshProgress();

    	// The blink is stopped and the time left visible while the screen is not shown.
    	stopBlinking();
    	LifecycleHelper.onStop(this);
    }

	@Override
	protected void onUserLeaveHint() {
    }
}
