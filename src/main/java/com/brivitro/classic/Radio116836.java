/*
 * List screen for one radio playlist that drives a bound AudioService. The playlist comes straight
 * from resource arrays or, when expandable, from Radio116836_PlaylistManager via LOAD, EXPAND and
 * SAVE intents, with results read back from the manager's static current playlist by the playlist
 * receiver. Playback commands go to the service as start intents, and the audio receiver feeds
 * state back through the static helpers here. onStart binds services and registers receivers;
 * onStop undoes both and drops cached views, which lazy lookups re-find. Dialog 3 starts a track
 * info fetch and dialog 2 shows the result.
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

public class Radio116836 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugMode = true;
	
	/*
	 * Theme support
	 */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not yet resolved; onCreate fills it from ShareHelper, and it is used when theming
     * the action bar and naming the station for sharing.
     */
    int themeIndex = -1;
	
	/*
	 * Services and Async Tasks
	 */
    TrackInfoTask mTrackInfoTask;
    /**
     * Added to list positions to turn them into playlist indices in click and context menu
     * handling; it is never assigned in this class, so it stays 0.
     */
    private int mPlaylistOffset;
    /**
     * Assigned in this class only to null in onDestroy; every read here sits behind a null check
     * or a check that implies one, such as isPlayingFromPlaylist.
     */
    AudioService mAudioService;
    /**
     * Connection passed to every player bindService call and to unbindService in onStop.
     */
    private ServiceConnection mPlayerConnection = new Radio116836PlayerConnection(this);
    private Radio116836$PlaylistManagerReceiver mPlaylistReceiver;
    private Radio116836$AudioServiceReceiver mAudioReceiver;
    AudioCacheService mCacheService;
    /**
     * Holds the return value of bindService from onStart, so onStop unbinds only after a
     * successful bind and then clears mCacheService.
     */
    boolean cacheBound;
    private ServiceConnection mCacheConnection = new Radio116836CacheConnection(this);
    private Radio116836$SetRingtoneReceiver mRingtoneReceiver;
    TrackInfoTask mPendingTask;
	/**
	 * Cancelled and cleared in onStop when set.
	 */
	private Radio116836CacheSyncTask mLoadTask;

	/*
	 * UI
	 */
	SeekBar mSeekBar;
    /**
     * Blink ticker for the paused time text; startBlinking and stopBlinking are its only controls
     * here.
     */
    ProgressTimer mProgressTicker = new ProgressTimer(new Radio116836BlinkTask(this));
    /**
     * Posted on the time view one second after refreshPlaybackUi sees the service playing.
     */
    Runnable mProgressUpdater = new Radio116836ProgressTask(this);
	private View mTrackInfoView;
	private ImageView mAlbumArtView;
    /**
     * Last title given to setTrackTitle, kept even when the view is missing; the receivers compare
     * it with the no_track string, and it survives rotation through the saved state.
     */
    String mStatusText;
	private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private ImageButton mStopButton;

    private MenuItem mRefreshItem;
	private TextView mTrackTitleView;
	TextView mTimeCurrentView;
	/**
	 * Set when the refresh spinner is requested before the menu item exists; onCreateOptionsMenu
	 * replays the request once the item is found.
	 */
	private boolean mStartProgressWhenReady;
	
	/**
	 * Carries the list scroll state from onRestoreInstanceState to onResume, which applies it and
	 * clears it.
	 */
	private Parcelable mListState;
	
	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayerType streamMode = PlayerType.STREAM;
	
	/*
	 * Dynamic preferences
	 */
	private boolean mRingtoneEnabled = false;
	private boolean mNotificationEnabled = false;
	private boolean mAlarmEnabled = false;
	private boolean mShareEnabled = true;
	private boolean mShowShareAction = false;
	
	/*
	 * Toast control
	 */
	boolean mBlinkVisible = false;
	/**
	 * One toast is reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queuing another.
	 */
	private Toast mToast = null;
	
	/*
	 * Playlist control
	 */
    Playlist mPlaylist;
    /**
     * Item whose details dialog 3 fetches; saved as GettingTrackInfo, so a rotation during the
     * fetch starts it again.
     */
    AudioItem mPendingItem;
    /**
     * Whether the options menu keeps the refresh item; set from mPlaylistIsExpandable in onCreate.
     */
    private boolean mNeedRefreshAction;
    private boolean mPlaylistIsExpandable;
    /**
     * True only when onCreate had no saved state; updateListAdapter reads it once to start the
     * first track, then clears it.
     */
    boolean mFirstLoad;
	
	/*
	 * Service support
	 */
	boolean bound = false;
	private boolean bindRequested = false;
	
	/*
	 * Track info support
	 */
    String mTrackInfoAlbum;
    /**
     * onPrepareDialog fills dialog 2 only while this is set; it is saved and restored across
     * rotation.
     */
    boolean mShowingTrackInfo;
    String mTrackInfoDescription;
    /**
     * Scroll offset of the info dialog, read from its scroll view in onSaveInstanceState.
     */
    int mTrackInfoScrollY;
    String mTrackInfoShoutcast;
    String mTrackInfoTitle;
    String mTrackInfoArtist;
    String mTrackInfoYear;
	
	/**
	 * Screen rotation read at the end of onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
    
	/**
	 * Built with the no-argument constructor, so it is bound to the thread that creates the
	 * activity and posted runnables run there.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * The uri that isNotLastBadUri rejects; saved and restored through instance state. Being
	 * volatile, a write from any thread is seen by later reads.
	 */
	volatile String mLastBad7Html;

	/*
	 * Helpers used by the receivers and callbacks
	 */
	static String formatTime(int position) {
		// The static helpers below are how the receivers and callback classes drive this activity;
		// most forward to an instance method or clear a field.
		return TimeFormatter.format(position);
	}

	static void refreshList(Radio116836 radio, ListView list) {
		radio.updateListAdapter(list);
	}

	/**
	 * Fills the track info fields shown by dialog 2. The empty check is an identity comparison, so
	 * only the shared StreamInfo.empty() instance counts as no metadata. Artist, album and
	 * year are always blanked, so those dialog rows are hidden for items built here.
	 */
	static void fillTrackInfo(Radio116836 radio, AudioItem item, StreamInfo info) {
		if (info != null && info != StreamInfo.empty()) {
			// The platform line separator joins the parts. For example, item "Jazz FM" and song
			// "Tune" give "Jazz FM", two separators, then "Tune".
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				radio.mTrackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			}
			else {
				radio.mTrackInfoTitle = item.getTitle();
			}
			// Status 0 shows offline and any other value online; the listener and bitrate lines
			// follow, each ending with a separator except the last.
			radio.mTrackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline)).append(newline)
					.append(radio.getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners())).append(newline)
					.append(radio.getString(R.string.metadata_peak_listeners,
							info.getPeakListeners())).append(newline)
					.append(radio.getString(R.string.metadata_max_listeners,
							info.getMaxListeners())).append(newline)
					.append(radio.getString(R.string.metadata_bitrate,
							info.getBitrate())).toString();
		}
		else {
			radio.mTrackInfoTitle = item.getTitle();
			radio.mTrackInfoShoutcast = "";
		}
		radio.mTrackInfoArtist = "";
		radio.mTrackInfoAlbum = "";
		radio.mTrackInfoYear = "";
		radio.mTrackInfoDescription = item.getDescription();
	}

	/**
	 * Always false; the receivers call it and discard the result.
	 */
	static boolean isAlbumArtShown() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the uri is non-empty, and a file exists at the
	 * path the service maps it to.
	 */
	static boolean isCached(Radio116836 radio, String uri) {
		return radio.mCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.mCacheService.getPath(uri)).exists();
	}

	static void postTrackInfo(Radio116836 radio, AudioItem item, StreamInfo info) {
		radio.showTrackInfo(item, info);
	}

	/**
	 * Gives the service this playlist and restarts it, first carrying over the current track and
	 * playback state when the service holds an equivalent list. If the service holds an unrelated
	 * list, the method returns early and the service keeps that list.
	 */
	static void syncServicePlaylist(Radio116836 radio, Playlist playlist) {
		if (radio.mAudioService != null && playlist != null) {
			Playlist servicePlaylist = radio.mAudioService.getPlaylist();

			// If we have a playlist from the service...
			if (servicePlaylist != null) {
				// Reset pointer to static class
				Playlist.prepare();

				// Index reconciliation is skipped when the service already holds the activity's
				// own playlist.
				if (!servicePlaylist.isIdentical(radio.mPlaylist)) {
					// A non-matching list stays on the service; neither setPlaylist nor refresh
					// runs.
					if (!servicePlaylist.matches(playlist)) {
						return;
					}

					// Starts from the service's index and keeps it only if that row still holds
					// the item the service reports as current.
					int index = servicePlaylist.getCurrentIndex();

					// Check if this is the same track it was before
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), radio.mAudioService.getCurrentItem())) {
						// See if we can find the same track by item or uri
						AudioItem item = radio.mAudioService.getCurrentItem();
						// For example, if service index 4 now holds another item, the current item
						// is searched by object match, then by uri, and might be found at 2.
						if (item != null) {
							index = playlist.indexOf(item);

							if (index == -1) {
								// Try uri instead
								index = playlist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}

					// An index still at -1 or out of range leaves the new playlist's own current
					// index unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}

				// Make sure player state is copied in to new playlist
				playlist.setPlaybackState(radio.mAudioService.getState());
			}

			// Always pass latest playlist to service
			radio.mAudioService.setPlaylist(playlist);

			// Reset playback to allow new playlist to resume play state
			radio.mAudioService.refresh();
		}
	}

	static void showPlayButtons(Radio116836 radio, boolean isPlaying) {
		radio.updatePlayButtons(isPlaying);
	}

	/**
	 * Always true; every caller discards the result.
	 */
	static boolean isProgressShown() {
		return true;
	}

	static boolean checkNotLastBadUri(Radio116836 radio, String uri) {
		return radio.isNotLastBadUri(uri);
	}

	static boolean isNowPlayingShown() {
		return true;
	}

	/**
	 * Zeroes the info dialog scroll offset and always returns 0.
	 */
	static int resetTrackInfoScroll(Radio116836 radio) {
		radio.mTrackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Always false; every caller discards the result.
	 */
	static boolean isCacheEnabled() {
		return false;
	}

	static AudioItem clearPendingItem(Radio116836 radio) {
		radio.mPendingItem = null;
		return null;
	}

	/**
	 * Repeat mode applied to each playlist the manager receiver loads or expands; the repeat
	 * toggle also falls back to it when no mode is stored.
	 */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio116836 radio) {
		radio.mTrackInfoTask = null;
		return null;
	}

	/**
	 * Acts only when both the ticker and the time view exist; it forces the time view visible
	 * after stopping the ticker, so it is not left hidden.
	 */
	static void stopBlinking(Radio116836 radio) {
		if (radio.mProgressTicker != null && radio.mTimeCurrentView != null) {
			radio.mProgressTicker.stop();
			radio.mTimeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	static void showTime(Radio116836 radio, String text) {
		radio.setTimeText(text);
	}

	/**
	 * Looks the seek bar up again if onStop dropped it, then zeroes the bar and the time text.
	 */
	static void resetProgress(Radio116836 radio) {
		if (radio.mSeekBar == null) {
			radio.mSeekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.mSeekBar != null) {
			radio.mSeekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	/**
	 * The ticker starts even when the time view is missing, and runs until stopBlinking.
	 */
	static void startBlinking(Radio116836 radio) {
		if (radio.mProgressTicker != null) {
			radio.mProgressTicker.start();
		}
	}

	static void playFirstTrack(Radio116836 radio) {
		radio.playTrack(0);
	}

	static boolean clearFirstLoad(Radio116836 radio) {
		radio.mFirstLoad = false;
		return false;
	}

	static TrackInfoTask clearPendingTask(Radio116836 radio) {
		radio.mPendingTask = null;
		return null;
	}
	
	// True if the uri differs from the last one that failed to load
	private boolean isNotLastBadUri(String uri) {
		// A null uri counts as bad; while mLastBad7Html is null, any non-null uri passes.
		return uri != null && !uri.equals(mLastBad7Html);
	}
	
	/**
	 * Builds share text as "title (artist, album, year) uri", leaving out empty parts. Example:
	 * title "Song", artist "A", year "1999", uri "u" gives "Song (A, 1999) u". With no title only
	 * the uri is used. Non-empty text is wrapped in R.string.listening_to; empty text stays empty
	 * so that callers fall back to the station name.
	 */
	private String describeTrack(AudioItem item) {
		String trackInfo = "";
        
        if (item != null) {
        	String title = item.getTitle();
        	// The title leads when present; otherwise only a non-empty uri is used.
        	if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                
                trackInfo = title;
                
                // Missing parts are skipped without stray commas. For example, album "B" and year
                // "2001" with no artist give "Song (B, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    trackInfo = title + " (";
    
                	if (hasArtist) {
                        trackInfo += artist;
                        if (hasAlbum) {
                            trackInfo += ", " + album;
                        }
                        if (hasYear) {
                            trackInfo += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        trackInfo += album;
                        if (hasYear) {
                            trackInfo += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        trackInfo += year;
                    }
                    
                    trackInfo += ")";
                }
                
                // Remote items also get their uri appended after a space.
                if (item.isRemote()) {
                	if (trackInfo.length() > 0) {
                		trackInfo += " ";
                	}
                	trackInfo += item.getUri();
                }
        	}
        	else {
        		String uri = item.getUri();
        		if (uri != null && uri.length() > 0) {
        			trackInfo = item.getUri();
        		}
        	}
        }
        
		// Wrapped in R.string.listening_to only when something was found; empty stays empty.
		if (trackInfo.length() > 0) {
			trackInfo = getString(R.string.listening_to, trackInfo);
		}
		
		return trackInfo;
	}
    
    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means no phone.
     */
    private boolean hasTelephony() {
    	boolean hasPhone = true;
    	TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tel != null && tel.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
        	hasPhone = false;
        }
        return hasPhone;
    }
    
    /**
     * Text sources in order: the active service's title plus the uri of a remote current item;
     * else the playlist's current item through describeTrack; else the station name from
     * ShareHelper.
     */
    private Intent createShareIntent() {
    	String trackInfo = "";
        
        if (mAudioService != null && mAudioService.isActive()) {
    		String title = mAudioService.getTrackTitle();
    		
    		// The no_track placeholder is never shared as a title.
    		if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                trackInfo = getString(R.string.listening_to, title);
    		}
            
            AudioItem item = mAudioService.getCurrentItem();
            if (item != null && item.isRemote()) {
            	if (trackInfo.length() > 0) {
            		trackInfo += " ";
            	}
            	trackInfo += item.getUri();
            }
    	}
    	else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
            trackInfo = describeTrack(mPlaylist.getCurrentItem());
        }
        
        if (trackInfo.length() == 0) {
        	// Fallback for an empty result from either branch above.
        	trackInfo = getString(R.string.listening_to, ShareHelper.getStationName(this, themeIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
        
        return shareIntent;
    }
    
    /**
     * Before onCreateOptionsMenu has found the item, only the request is recorded, and it is
     * replayed there.
     */
    private void showRefreshProgress() {
    	if (mRefreshItem != null) {
    		mRefreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            mStartProgressWhenReady = false;
    	}
    	else {
    		mStartProgressWhenReady = true;
    	}
    }
    
    /**
     * Also clears the pending request, so a later menu creation does not show the spinner.
     */
    final void hideRefreshProgress() {
    	if (mRefreshItem != null) {
    		mRefreshItem.setActionView(null);
    	}
        mStartProgressWhenReady = false;
    }
    
    /**
     * Touches the controls only when the service holds this activity's playlist; a service that is
     * not active just shows 0:00.
     */
    final void refreshPlaybackUi() {
    	if (mAudioService != null && isPlayingFromPlaylist()) {
        	if (mAudioService.isActive()) {
        		// Restore title text
        		if (mTrackTitleView == null) {
                    setTrackTitle(mAudioService.getTrackTitle());
        		}
        		
                int position = mAudioService.getPosition();
                
                // A position of -1 means no position and is shown as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    setTimeText("0:00");
                }
                
                // Start/continue progress updates if necessary
                if (mAudioService.isPlaying() && mTimeCurrentView != null) {
                    // Progress updates begin one second later, and only while playing.
                    mTimeCurrentView.postDelayed(mProgressUpdater, 1000L);
                }
            }
        	else {
                setTimeText("0:00");
           	}

            updatePlayButtons(mAudioService.isPlaying());
    	}
    }

    /**
     * Checks run in order, and the first failure becomes a long toast: no mounted external
     * storage, no playlist, bad index, live stream, then ringtone without telephony. On success,
     * SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setAsRingtone(int position, int ringtoneType) {
		String message = null;
    	String status = Environment.getExternalStorageState();
    	
    	if (!Environment.MEDIA_MOUNTED.equals(status)) {
    		message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
    	}
    	else if (mPlaylist == null) {
    		message = getString(R.string.error_no_playlist);
    	}
    	else {
    		AudioItem selItem = null;
    		
    		if (mPlaylist.isValidIndex(position)) {
    			selItem = mPlaylist.getItem(position);
    		}
    		
        	if (selItem == null) {
        		message = getString(R.string.error_could_not_get_selected_item);
        	}
        	else if (selItem.getType().isLiveStream()) {
        		message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
        	}
        	else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
        		message = getString(R.string.unable_to_set_ringtone_on_wifi);
        	}
        	else {
            	Intent intent = new Intent(this, SetRingtoneService.class);
            	intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", selItem);
            	intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
            	intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
        	}
    	}
    	
        if (message != null) {
        	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Publishes mPlaylist as the manager's static current playlist before sending SAVE, the same
     * handoff the receiver reads with getCurrentPlaylist.
     */
    final void savePlaylist() {
    	Intent intent = new Intent("com.brivitro.classic.Radio116836.PlaylistManager.action.SAVE", null, this, Radio116836_PlaylistManager.class);
    	intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116836_playlist.json");
    	Radio116836_PlaylistManager.setCurrentPlaylist(mPlaylist);
    	startService(intent);
    }
    
    /**
     * maxAge is in milliseconds; onCreate passes 0 when track info is being restored, forcing a
     * fresh result.
     */
    private void loadPlaylist(long maxAge) {
    	Intent intent = new Intent("com.brivitro.classic.Radio116836.PlaylistManager.action.LOAD", null, this, Radio116836_PlaylistManager.class);
    	intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116836_playlist.json");
    	intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(intent);
    }
    
    /**
     * Creates the adapter on the first call and afterwards hands it the current mPlaylist. It then
     * restores the scroll spot stored by savePosition and, on a fresh start, may begin playback. A
     * null list does nothing.
     */
    private void updateListAdapter(ListView list) {
    	if (list != null) {
    		if (getListAdapter() == null) {
            	setListAdapter(new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_radio116836));
            }
            else {
            	// The cast assumes the adapter was installed by the branch above.
            	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            	if (adapter != null) {
            		adapter.setPlaylist(mPlaylist);
            	}
            }
            
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            
            if (prefs != null) {
                // Missing keys give row 0 at offset 0, the top of the list.
                int index = prefs.getInt("listIndex", 0);
                int y = prefs.getInt("listTop", 0);
                
                getListView().setSelectionFromTop(index, y);
            }
            
    		if (mFirstLoad && mPlaylist != null && mAudioService != null) {
    			boolean sameList = mPlaylist.matches(mAudioService.getPlaylist());
    			// If player is stopped, or paused on another list, start playing the first track
    			if (mAudioService.isStopped() || mAudioService.isPaused() && !sameList) {
    				playTrack(0);
    			}
    			// Cleared only when both playlist and service exist, so a first load that runs
    			// before the service arrives is tried again on a later call.
    			mFirstLoad = false;
    		}
    	}
    }
    
    /**
     * Show metadata about a specific audio item.
     * 
     * @param item Audio source which metadata applies to
     * @param info Stream metadata derived from audio item
     */
    private void showTrackInfo(AudioItem item, StreamInfo info) {
    	// The fetch state is cleared before posting, so a rotation after this point does not
    	// restart the fetch; the runnable then runs on the handler's thread.
    	mTrackInfoTask = null;
    	mPendingItem = null;

    	if (handler != null) {
    		handler.post(new Radio116836ItemStartRunnable(this, item, info));
    	}
    }
    
    /**
     * Make playlist mode persistent and apply it to current playlist
     * 
     * @param mode New playlist mode
     * @param userMessage Optional message to display to the user
     */
    private void setPlaylistMode(PlaylistMode mode, String userMessage) {
    	// Updates both the activity's and the service's playlist, which can be different objects,
    	// then stores the mode where getPlaylistMode reads it as its last fallback.
    	Playlist current = null;
    	
        if (mPlaylist != null) {
        	mPlaylist.setPlaylistMode(mode);
        }
        
        if (mAudioService != null) {
            current = mAudioService.getPlaylist();
        }
        	
        if (current != null) {
            current.setPlaylistMode(mode);
        }
        
		SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
    		SharedPreferences.Editor edit = prefs.edit();
        	if (edit != null) {
                
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        
        if (userMessage != null && userMessage.length() > 0) {
        	showToast(userMessage);
        }
    }

    /**
     * Make repeat mode persistent and apply it to current playlist or audio service
     * 
     * @param mode New repeat mode
     * @param userMessage Optional message to display to the user
     */
    private void setRepeatMode(RepeatMode mode, String userMessage) {
        // The service takes the mode directly, unlike setPlaylistMode, which edits the service's
        // playlist; the stored value is what the repeat toggle in onClick cycles from.
        if (mAudioService != null) {
            mAudioService.setRepeatMode(mode);
        }
        
        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(mode);
        }
        
		SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
    		SharedPreferences.Editor edit = prefs.edit();
        	if (edit != null) {
                
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        
        if (userMessage != null && userMessage.length() > 0) {
        	showToast(userMessage);
        }
    }
    
    private void showToast(String message) {
    	
    	if (message != null && message.length() > 0) {
	        // First time through, create the toast
	        if (mToast == null) {
	            // Created once with empty text; later calls only change its text.
	            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	        
	        if (mToast != null) {
	            mToast.setText(message);
	            mToast.show();
	        }
    	}
    }

    /**
     * Throws IllegalArgumentException for anything other than the three RingtoneManager types used
     * by the context menu.
     */
    private String ringtoneTypeName(int type) {
    	String name;
    	
    	switch (type) {
    	case RingtoneManager.TYPE_RINGTONE:
    		name = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		name = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		name = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	
    	return name;
    }
	
    private void updatePlayButtons(boolean isPlaying) {
    	// Pause shows only while this activity's playlist is playing; the play and pause buttons
    	// always have opposite visibility.
    	boolean showPause = isPlaying && isPlayingFromPlaylist();
    	
    	if (mPlayButton == null) {
    		mPlayButton = (ImageButton) findViewById(R.id.play);
    	}

    	if (mPlayButton != null) {
    		if (showPause) {
        		mPlayButton.setVisibility(View.GONE);
    		}
    		else {
    			mPlayButton.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	
    	if (mPauseButton != null) {
    		if (showPause) {
                mPauseButton.setVisibility(View.VISIBLE);
        	}
        	else {
                mPauseButton.setVisibility(View.GONE);
        	}
    	}
    }
    
    /**
     * Marks the index as current on the activity's playlist, pushes the playlist to the service,
     * and sends the play action for that index. Without a service, only the index changes.
     */
    private void playTrack(int index) {
    	if (mPlaylist != null) {
    		mPlaylist.setCurrentIndex(index);
    	}
    	
    	// The item is read from the list adapter, so the adapter must be set before this runs.
    	if ((AudioItem) getListAdapter().getItem(index) != null && mAudioService != null) {
    		mAudioService.setPlaylist(mPlaylist);
    		mAudioService.refresh();
    		mAudioService.setAutoPlay(false);
    		
    		Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
    		intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
    		startService(intent);
    		
    		// Dropping the view reference makes refreshPlaybackUi set the title from the service
    		// again.
    		mTrackTitleView = null;
    		
    		if (!bound) {
    			bindRequested = true;
    			// The play intent doubles as the bind intent when not yet bound; otherwise the
    			// controls refresh at once.
    			bindService(intent, mPlayerConnection, Context.BIND_AUTO_CREATE);
    		}
    		else {
    			refreshPlaybackUi();
    		}
    	}
    }
    
    void setTimeText(String s) {
        // Looked up on first use; a missing view is ignored.
        if (mTimeCurrentView == null) {
            mTimeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (mTimeCurrentView != null) {
            mTimeCurrentView.setText(s);
        }
    }
    
    final void setTrackTitle(String title) {
    	// Stored first, so the title is kept even without a view and is saved in
    	// onSaveInstanceState.
    	mStatusText = title;
    	
        if (mTrackTitleView == null) {
            mTrackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (mTrackTitleView != null) {
            mTrackTitleView.setText(title);
        }
    }
    
    /**
     * Returns the playlist's mode, else the service's, else the saved mode (SEQUENTIAL by default).
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode mode = null;
        
        if (mode == null) {
        	if (mPlaylist != null) {
                mode = mPlaylist.getPlaylistMode();
        	}
        	else if (mAudioService != null) {
        		mode = mAudioService.getPlaylistMode();
        	}
        	else {
        		SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
        		// valueOf throws IllegalArgumentException if the stored name is not a
        		// PlaylistMode.
        		mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        	}
        }
        
        return mode;
    }
    
    /**
     * Starts an asynchronous rebuild from the track resource arrays. An empty named playlist is
     * published as the manager's current playlist, then EXPAND carries the array ids and asks for
     * a save afterwards. The playlist receiver handles the PLAYLIST_EXPANDED or ERROR result.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.brivitro.classic.Radio116836.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116836_PlaylistManager.class);
    
		// Same name, source, modes and owner as the resource-built playlist in onCreate, but
		// without the resource arrays.
		Playlist playlist = new PlaylistBuilder(this)
    		.setName("Radio116836/radio_playlist_495705_504518_116836")
    		.setSource(PlaylistSource.AUTOMATIC)
    		.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
    		.setOwner(getClass().getName())
    		.build();
		
        if (playlist != null) {
        	Radio116836_PlaylistManager.setCurrentPlaylist(playlist);
	    	intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116836_track_files);
	    	intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116836_track_titles);
	    	intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116836_track_descriptions);
	    	intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116836_track_types);
	    	intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116836_playlist.json");
	    	intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
	    	
	    	showRefreshProgress();
        }
        else {
        	// If the builder fails, the existing playlist is redrawn.
        	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	updateListAdapter(getListView());
        }
    }
    
    /**
     * Means the service holds an equivalent playlist, not that audio is running; false while
     * either side is null.
     */
    final boolean isPlayingFromPlaylist() {
    	return mAudioService != null && mPlaylist != null && mPlaylist.matches(mAudioService.getPlaylist());
    }
    
    /**
     * Stores the first visible row and its pixel top for updateListAdapter; for example, row 7
     * scrolled 30 px up gives listIndex 7 and listTop -30. Also stores the playlist's state and
     * current index.
     */
    private void savePosition() {

		ListView listView = getListView();
    	int index = listView.getFirstVisiblePosition();
    	View first = listView.getChildAt(0);
    	int top = (first == null) ? 0 : first.getTop();

    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);

    	if (prefs != null) {
    		SharedPreferences.Editor edit = prefs.edit();
        	if (edit != null) {
        		
        		// Save current list location
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                
                // Save playlist state
                if (mPlaylist != null) {
                	edit.putString("playerState", mPlaylist.getPlaybackState().name());
                	edit.putInt("currentTrack", mPlaylist.getCurrentIndex());
                }
                
                edit.commit();
            }
        }
	}
	
    /**
     * Dialog 3 is an indeterminate progress dialog whose cancel listener receives the activity;
     * dialog 2 inflates the info layout; dialog 0 comes from DialogFactory; others go to super.
     */
    @Override
    protected Dialog onCreateDialog(int dialogID) {
        Dialog dlg = null;
        LayoutInflater inflater;
        
        switch (dialogID) {
            case 3:
                // Getting track info
                ProgressDialog dialog = new ProgressDialog(this);
                dlg = dialog;
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new Radio116836CancelTaskListener(this));
            	break;
            case 2:
                // Track info
            	inflater = LayoutInflater.from(this);

            	// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
            	// its scroll position.
            	mTrackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            	
            	dlg = (new AlertDialog.Builder(this))
            		.setTitle(R.string.track_info_dialog_title)
            		.setView(mTrackInfoView)
            		.setPositiveButton(android.R.string.ok, new Radio116836ClickDismissListener(this))
            		.setOnCancelListener(new Radio116836CancelDismissListener(this))
            		.create();
            	break;
            case 0:
                dlg = DialogFactory.create(this);
            	break;
            default:
                dlg = super.onCreateDialog(dialogID);
        }
        
        return dlg;
    }
    
    /**
     * Runs before every show: dialog 2 gets its rows filled, and dialog 3 starts the fetch for
     * mPendingItem.
     */
    @Override
    protected void onPrepareDialog(int dialogID, Dialog dialog) {
        super.onPrepareDialog(dialogID, dialog);
        
        if (dialogID == 2) {

            // Display track info if we have data for it
            if (mShowingTrackInfo && mTrackInfoView != null) {

                TextView text = (TextView) mTrackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
                        text.setText(mTrackInfoTitle);
                    }
                    else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
            	
                // Each row below has a heading, a line view and a text view; all three are hidden
                // when the field is null or empty.
                View heading = mTrackInfoView.findViewById(R.id.artist_heading);
                View line = mTrackInfoView.findViewById(R.id.artist_line);
                text = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
                if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                    if (heading != null) {
                    	heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(mTrackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                    	heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = mTrackInfoView.findViewById(R.id.album_heading);
                line = mTrackInfoView.findViewById(R.id.album_line);
                text = (TextView) mTrackInfoView.findViewById(R.id.album_text);
                if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                    if (heading != null) {
                    	heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(mTrackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                    	heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = mTrackInfoView.findViewById(R.id.year_heading);
                line = mTrackInfoView.findViewById(R.id.year_line);
                text = (TextView) mTrackInfoView.findViewById(R.id.year_text);
                if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                    if (heading != null) {
                    	heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(mTrackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                    	heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                line = mTrackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
                if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                    	heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(mTrackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                    	heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = mTrackInfoView.findViewById(R.id.description_heading);
                line = mTrackInfoView.findViewById(R.id.description_line);
                text = (TextView) mTrackInfoView.findViewById(R.id.description_text);
                if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
                    if (heading != null) {
                    	heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                    	line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(mTrackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        
                		// The scroll task is posted to the scroll view's queue, so it runs after
                		// the current layout pass.
                		ScrollView scroll = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
                		if (scroll != null) {
                			scroll.post(new Radio116836ScrollTask(this, scroll));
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
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (dialogID == 3) {
            // Three fetch paths: live streams use HtmlFetchTask, assets use MetadataTask on an
            // asset descriptor, and other items use StreamLoadTask on the uri. The task is kept in
            // mTrackInfoTask so onDestroy can cancel it.
            AudioItem item = mPendingItem;
            if (item != null) {
				
				if (item.getType().isLiveStream()) {
					// Live streams use HtmlFetchTask. A uri that failed last time skips the network
					// and shows empty metadata instead.
					if (isNotLastBadUri(item.getUri())) {
						mPendingItem = item;
						
						Radio116836LoadCallback cb = new Radio116836LoadCallback(this, item);
						
						HtmlFetchTask task = new HtmlFetchTask(cb);
				    	mTrackInfoTask = task;
		                task.execute(item.getUri());
					}
					else {
				    	showTrackInfo(item, StreamInfo.empty());
					}
				}
				else {
					mPendingItem = item;
					
			    	Radio116836InfoCallback cb = new Radio116836InfoCallback(this, item);
			    	
		    		if (item.isAsset()) {
		    			MetadataTask task = new MetadataTask(cb);
		    			mTrackInfoTask = task;
            		    
            		    try {
            		    	String assetPath = item.getUri();
            		    	String folder = (mPlaylist != null) ? mPlaylist.getFolder() : null;
            		    	
            		    	// Asset paths are relative to the playlist folder; for example, folder
            		    	// "audio" and uri "a.mp3" open "audio/a.mp3". A null or empty folder
            		    	// leaves the uri as it is.
            		    	if (folder != null && !"".equals(folder)) {
            		    		assetPath = folder + "/" + assetPath;
            		    	}
            		    	
                		    AssetFileDescriptor asset = getAssets().openFd(assetPath);
                		    task.execute(asset);
						} catch (IOException e) {
							// When the asset cannot be opened, the fetch state is cleared and
							// Radio116836PrepareTask is posted with the item instead.
							e.printStackTrace();
							mTrackInfoTask = null;
							mPendingItem = null;
                    		if (handler != null) {
                    			handler.post(new Radio116836PrepareTask(this, item));
                    		}
						}
	    		    }
	    		    else {
	    		    	StreamLoadTask task = new StreamLoadTask(cb);
	    		    	mTrackInfoTask = task;
	    		    	task.execute(item.getUri());
	    		    }
				}
            }
            else {
            	// Showing dialog 3 without a pending item posts the error toast task.
            	if (handler != null) {
            		handler.post(new Radio116836ErrorToastTask(this));
            	}
            }
        }
    }

	/**
	 * Handles return values from an activity we launched previously
	 * 
	 * @param requestCode Value that identifies the activity
	 * @param resultCode Value the activity set as an exit status
	 * @param resultData Object supplied by activity upon termination
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
    }
	
	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the back press before the activity finishes.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Playback buttons send start intents with the service's own actions. Previous and next go to
	 * the service only when it holds this playlist; otherwise they move the local current index
	 * and redraw the list.
	 */
	@Override
	public void onClick(View v) {
        
        if (v != null) {
        	int id = v.getId();
        	if (id == R.id.play) {
                if (mAudioService != null) {
                	// The activity's playlist is pushed first, so play always starts this list
                	// from its current index, or from 0 when there is no playlist.
                	mAudioService.setPlaylist(mPlaylist);
                	mAudioService.refresh();
                	
                    Intent intent = new Intent(mAudioService.getPlayAction(), null, this, mAudioService.getClass());
                    
                    // Play from current track
                	intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
                	intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
                	
                	// Start service through its Intent
                	startService(intent);
                }
        	}
        	else if (id == R.id.pause) {
        		if (mAudioService != null) {
                    Intent intent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
                    
                    // Start service through its Intent
                    startService(intent);
        		}
            }
    		else if (id == R.id.stop) {
        		if (mAudioService != null) {
                    Intent intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                    
                    // Start service through its Intent
                    startService(intent);
        		}
            }
    		else if (id == R.id.prev) {
    			if (isPlayingFromPlaylist()) {
    				// isPlayingFromPlaylist guarantees mAudioService is non-null here.
    				Intent intent = new Intent(mAudioService.getPreviousAction(), null, this, mAudioService.getClass());
                    startService(intent);
    			}
    			else {
    				if (mPlaylist != null) {
    					mPlaylist.previous();
    					
		    	    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    	    	if (adapter != null) {
		    	    		adapter.notifyDataSetChanged();
		    	    	}
    				}
    				else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    			}
        	}
    		else if (id == R.id.next) {
    			if (isPlayingFromPlaylist()) {
    				Intent intent = new Intent(mAudioService.getNextAction(), null, this, mAudioService.getClass());
                    startService(intent);
    			}
    			else {
    				if (mPlaylist != null) {
    					mPlaylist.next(AdvanceReason.MANUAL);
    					
		    	    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    	    	if (adapter != null) {
		    	    		adapter.notifyDataSetChanged();
		    	    	}
    				}
    				else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    			}
        	}
    		else if (id == R.id.indicator_shuffle_box) {
    			// Any mode other than SEQUENTIAL counts as on, so the toggle switches it to
    			// SEQUENTIAL.
    			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
    				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    			} 
    			else {
    				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    			}
        	}
    		else if (id == R.id.indicator_repeat_box) {
    			SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", MODE_PRIVATE);
    			// Cycles from the stored mode: OFF to ONE_TRACK to ALL_TRACKS and back to OFF. An
    			// unknown stored name makes valueOf throw.
    			RepeatMode mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", defaultRepeatMode().name()));

    			switch (mode) {
    			case OFF:
    				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
    				break;
    			case ONE_TRACK:
    				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
    				break;
    			case ALL_TRACKS:
    				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
    				break;
    			default:
    				break;
    			}
        	}
        }
    }

	/**
	 * Handle item selection
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	// Item ids are list positions set in onCreateContextMenu, and group ids pick the action.
    	// Unknown groups return super's answer; every known group reports handled even when its
    	// guard skipped the work.
    	boolean handled;
        int index = item.getItemId();
        if (index != -1) {
            // Converts the list position to a playlist index; for example, position 3 with offset
            // 0 is index 3.
            index += mPlaylistOffset;
        	
        	switch (item.getGroupId()) {
        	case 1:
        		// Ringtone
        		if (mRingtoneEnabled) {
        			// Each flag is checked again here, so an entry added earlier does nothing once
        			// its flag is off.
        			setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
        		}
        		break;
        	case 2:
        		// Notification sound
        		if (mNotificationEnabled) {
        			setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
        		}
        		break;
        	case 3:
        		// Alarm sound
        		if (mAlarmEnabled) {
        			setAsRingtone(index, RingtoneManager.TYPE_ALARM);
        		}
        		break;
            case 4:
            	// Share
            	if (mShareEnabled) {
	            	Intent shareIntent = null;
	            	
	            	if (mPlaylist != null) {
	                	AudioItem selItem = mPlaylist.getItem(index);
	
	                	if (selItem != null) {
	                    	// Same text rules as the playlist branch of createShareIntent, with
	                    	// the station name when empty.
	                    	String trackInfo = describeTrack(selItem);
	                        
	                        if (trackInfo.length() == 0) {
	                        	trackInfo = getString(R.string.listening_to, ShareHelper.getStationName(this, themeIndex));
	                        }
	
	                        shareIntent = new Intent(Intent.ACTION_SEND);
	                        
	                        shareIntent.setType("text/plain");
	                        shareIntent.putExtra(Intent.EXTRA_TEXT, trackInfo);
	                	}
	                	else {
	                		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	                	}
	            	}
	            	else {
	            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            	}
	            	
	            	if (shareIntent != null) {
	            		startActivity(shareIntent);
	            	}
            	}
            	break;
            case 6:
            	// Track info
            	if (mPlaylist != null) {
                	AudioItem selItem = mPlaylist.getItem(index);
                	if (selItem != null) {
                		boolean live = selItem.getType().isLiveStream();
                		
                		mPendingItem = selItem;
        	    		// onPrepareDialog for dialog 3 starts the fetch for mPendingItem.
        	    		showDialog(3);
                	}
            	}
        		break;
            case 11:
            	// Download and play when done
            	if (mPlaylist != null) {
                	AudioItem newItem = mPlaylist.getItem(index);
                	if (newItem != null && newItem.isDownloadable() && !newItem.getType().isLiveStream()) {
		                if (mCacheService != null) {
		    				// With a bound cache service, the call is direct and break skips the
		    				// intent; otherwise AudioCacheService is started with DOWNLOAD. Live
		    				// streams and non-downloadable items are ignored.
		    				mCacheService.download(newItem.getUri(), false, true);
		    				break;
		    			}
				        Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				        intent.putExtra("com.brivitro.classic.extra.FROM_URI", newItem.getUri());
				        intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
				        startService(intent);
                	}
            	}
                break;
            case 12:
            	// Download only
            	if (mPlaylist != null) {
                	AudioItem playItem = mPlaylist.getItem(index);
                	if (playItem != null && playItem.isDownloadable() && !playItem.getType().isLiveStream()) {
		                if (mCacheService != null) {
		    				mCacheService.download(playItem.getUri(), false, false);
		    				break;
		    			}
				        Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				        intent.putExtra("com.brivitro.classic.extra.FROM_URI", playItem.getUri());
				        intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
				        startService(intent);
                	}
            	}
                break;
            case 13:
            	// Cancel download
            	if (mPlaylist != null && mCacheService != null) {
                	AudioItem cancelItem = mPlaylist.getItem(index);
                	if (cancelItem != null) {
		    			mCacheService.cancelDownload(cancelItem.getUri());
                	}
            	}
                break;
        	case 14:
        		playTrack(index);
        		break;
        	case 15:
        		playTrack(index);
        		break;
        	case 16:
        		// Pause
                if ((mAudioService != null) && (mPlaylist != null)) {
                	boolean servicePlaying = mPlaylist.matches(mAudioService.getPlaylist());
                	
                	// Pause and stop apply only when the service holds this list and the chosen
                	// row is its current item.
                	if (servicePlaying && mPlaylist.isCurrentIndex(index)) {
                		mAudioService.refresh();
                		mAudioService.setAutoPlay(false);
                        Intent intent = new Intent(mAudioService.getPauseAction(), null, this, mAudioService.getClass());
                        
                        // Pause playback on service
                        startService(intent);
                	}
                }
        		break;
        	case 17:
        		// Stop
                if ((mAudioService != null) && (mPlaylist != null)) {
                	boolean servicePlaying = mPlaylist.matches(mAudioService.getPlaylist());
                	
                	if (servicePlaying && mPlaylist.isCurrentIndex(index)) {
                		mAudioService.refresh();
                		mAudioService.setAutoPlay(false);
                        Intent intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                        
                        // Stop playback on service
                        startService(intent);
                	}
                }
        		break;
        	case 18:
        		// Reset position
                if ((mAudioService != null) && (mPlaylist != null)) {
                	boolean changed = false;
                	boolean servicePlaying = mPlaylist.matches(mAudioService.getPlaylist());
                	
                	// Resetting the current track also rewinds the service; other rows only get
                	// their stored cache position set to 0, which needs the cache service.
                	if (servicePlaying && mPlaylist.isCurrentIndex(index)) {
                		// Reset playback on service
                		mAudioService.refresh();
                		mAudioService.setAutoPlay(false);
                		mAudioService.rewind();

                		if (mCacheService != null) {
                			mCacheService.setItemPosition(mPlaylist.getItemUri(index), 0);
                		}
                		
                		changed = true;
                	}
                	else if (mCacheService != null) {
            			mCacheService.setItemPosition(mPlaylist.getItemUri(index), 0);
            			changed = true;
                	}

                	// Rows are redrawn only when some position was actually reset.
                	if (changed) {
		    	    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    	    	if (adapter != null) {
		    	    		adapter.notifyDataSetChanged();
		    	    	}
                	}
                }
        		break;
            case 19:
            	// Delete cached item
            	if (mPlaylist != null) {
                	AudioItem deleteItem = mPlaylist.getItem(index);
                	if (deleteItem != null) {
		                if (mCacheService != null) {
		    				mCacheService.deleteItem(deleteItem.getUri());
		    				break;
		    			}
				        Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				        intent.putExtra("com.brivitro.classic.extra.FROM_URI", deleteItem.getUri());
				        startService(intent);
                	}
            	}
                break;
        	default:
        		// Returns at once, skipping handled = true.
        		return super.onContextItemSelected(item);
        	}
        	
        	handled = true;
        }
        else {
        	handled = super.onContextItemSelected(item);
        }
    	return handled;
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls, wires the buttons, theme and context menu, and restores saved
        // state. It then either starts an async load of an expandable playlist or builds the
        // playlist from resources and fills the list at once. If the manager is still busy from an
        // earlier instance, no new request is sent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            
            View inflated = stub.inflate();
            
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView text = (TextView) inflated.findViewById(R.id.track_title);
            	if (text != null) {
                	try {
	                	// A parse failure leaves the default text color.
	                	text.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
            	}
            }
        }

        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(this);
        }

        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
        }

        if (mStopButton == null) {
            mStopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (mStopButton != null) {
            mStopButton.setOnClickListener(this);
        }

		if (themeIndex == -1) {
			themeIndex = ShareHelper.getThemeId(this);
		}

    	// Setup customized action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ShareHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
            ShareHelper.applyTheme(this, actionBar, themeIndex);
        }
        
        ListView listView = getListView();
        
        // Create context menu
        registerForContextMenu(listView);
        
        View v = findViewById(R.id.background_frosting);
        if (v != null) {
        	v.setBackgroundColor(0x7F333333);
        }
        
        boolean showTrackInfo = false;
        
		// Restore saved instance state
        if (savedInstanceState != null) {
        	mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	mLastBad7Html = savedInstanceState.getString("LastBad7Html");
        	String debugText = "got mLastBad7Html: " + mLastBad7Html;

        	// A saved pending item means a fetch was in progress, so the playlist below is loaded
        	// with no age allowance.
        	mPendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	if (mPendingItem != null) {
                showTrackInfo = true;
        	}
        	
        	mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
			mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
    		mStatusText = savedInstanceState.getString("StatusText");
    		if (mStatusText != null) {
        		setTrackTitle(mStatusText);
    		}
        	
        	mStartProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            mPlaylistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

    	// Only a fresh start may auto-play in updateListAdapter.
    	mFirstLoad = (savedInstanceState == null);
		
		if (!Radio116836_PlaylistManager.isLoading(this)) {
	        // Expandable playlists load from the saved file; the receiver fills the list on
	        // PLAYLIST_LOADED or expands on PLAYLIST_NOT_LOADED.
	        mPlaylistIsExpandable = Playlist.isExpandable(this, R.array.Radio116836_track_types, R.array.Radio116836_track_files);
			if (mPlaylistIsExpandable) {
	            mNeedRefreshAction = true;
	            // Reload straight away when track info is shown, else accept a playlist up to a day old
				loadPlaylist(mShowingTrackInfo || showTrackInfo ? 0L : 86400000L);
        	}
			else {

				// A non-expandable playlist is built synchronously from the four resource arrays
				// and shown at once.
				Playlist playlist = new PlaylistBuilder(this).setName("Radio116836/radio_playlist_495705_504518_116836").setResources(this, 
						R.array.Radio116836_track_files, 
						R.array.Radio116836_track_titles, 
						R.array.Radio116836_track_descriptions, 
						R.array.Radio116836_track_types)
			       		.setSource(PlaylistSource.AUTOMATIC)
			       		.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
			       		.setOwner(getClass().getName())
			       		.build();

				mPlaylist = playlist;
		    	
				updateListAdapter(listView);
			}
		}
		else {
			// A running manager request is left to finish. The flags are recomputed only on a
			// fresh start, since saved state already restored them otherwise.
			if (savedInstanceState == null) {
		        mPlaylistIsExpandable = Playlist.isExpandable(this, R.array.Radio116836_track_types, R.array.Radio116836_track_files);
	            mNeedRefreshAction = mPlaylistIsExpandable;
			}
			if (Radio116836_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
        
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, layout);
    	
        ScreenHelper.init(this);
        
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        if(display != null) {
        	displayRotation = display.getRotation();
        }
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		
		// The cast holds for the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) info;
		
		int index = mi.position + mPlaylistOffset;

		if (mPlaylist != null && mPlaylist.isValidIndex(index)) {
	    	AudioItem item = mPlaylist.getItem(index);

	    	if (item != null) {
	    		menu.setHeaderTitle(item.getTitle());
	    		menu.add(6, mi.position, 0, R.string.audio_context_menu_track_info);
	    	}
	    	else {
	    		menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}

	        // Ringtone needs both the flag and telephony, matching the check in setAsRingtone.
	        if (mRingtoneEnabled && hasTelephony()) {
	    		menu.add(1, mi.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        if (mNotificationEnabled) {
	    		menu.add(2, mi.position, 0, R.string.audio_context_menu_notification_sound);
	        }
	        if (mAlarmEnabled) {
	    		menu.add(3, mi.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        if (mShareEnabled) {
	    		menu.add(4, mi.position, 0, R.string.audio_context_menu_share);
	        }
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (mShowShareAction) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

                if (shareProvider != null) {
                	shareProvider.setShareHistoryFileName("share_history.xml");
                	
                	Intent intent = createShareIntent();
                	shareProvider.setShareIntent(intent);
                }
        	}
        }
        else {
        	menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // Refresh is kept only when mNeedRefreshAction is set; a spinner requested earlier is
        // shown now that the item exists.
        if (mNeedRefreshAction) {
            mRefreshItem = menu.findItem(R.id.refresh);

            if (mStartProgressWhenReady) {
                showRefreshProgress();
    		}
        }
        else {
            mRefreshItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        // A running fetch is cancelled with interruption allowed.
        if (mTrackInfoTask != null) {
        	mTrackInfoTask.cancel(true);
        	mTrackInfoTask = null;
        }
        
        mPendingItem = null;
        
        // Dropped so later callbacks skip service work behind their null checks.
        mAudioService = null;
        
        if (mAlbumArtView != null) {
        	mAlbumArtView.setImageDrawable(null);
        	mAlbumArtView.setBackgroundDrawable(null);
        	mAlbumArtView = null;
        }
    }

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Negative indices are ignored; super still sees the click.
    	int index = position + mPlaylistOffset;

    	if (index >= 0) {
    		playTrack(index);
    	}
    	
        super.onListItemClick(l, v, position, id);
    }

	/**
	 * Unmatched items return false so ShareHelper, then super, get a chance. The goto_current_track
	 * item always shows the no-current-track toast.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	
        switch (item.getItemId()) {
        default:
        	handled = false;
        	break;
        case R.id.stop:
        	if (mAudioService != null) {
                Intent intent = new Intent(mAudioService.getStopAction(), null, this, mAudioService.getClass());
                
                // Stop playback on service
                startService(intent);
        	}
        	handled = true;
        	break;
        case R.id.refresh:
        	handled = true;
        	savePosition();
        	expandPlaylist();
        	break;
        case R.id.share:
        	handled = true;
        	startActivity(createShareIntent());
        	break;
        case R.id.shuffle_mode_on:
			// Shuffle items leave handled false, so after the mode changes, ShareHelper and then
			// super also see the item.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
        	break;
        case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
        	break;
        case R.id.repeat_mode_off:
        	// Without a playlist, the repeat items stay unhandled and are passed on.
        	if (mPlaylist != null) {
            	handled = true;
            	setRepeatMode(RepeatMode.OFF, null);
        	}
        	break;
        case R.id.repeat_mode_single:
        	if (mPlaylist != null) {
            	handled = true;
            	setRepeatMode(RepeatMode.ONE_TRACK, null);
        	}
        	break;
        case R.id.repeat_mode_all:
        	if (mPlaylist != null) {
            	handled = true;
            	setRepeatMode(RepeatMode.ALL_TRACKS, null);
        	}
        	break;
        case R.id.goto_current_track:
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	handled = true;
        	break;
        }
        
        if (!handled) {
        	handled = ShareHelper.handleOptionsItem(this, item);
        
        	if (!handled) {
            	handled = super.onOptionsItemSelected(item);
        	}
        }
        
        return handled;
    }

	@Override
    protected void onPause() 
    {
        LifecycleHelper.onPause(this);
        super.onPause();

    	// The list position is stored on every pause, ready for updateListAdapter.
    	savePosition();
        retainingConfig = false;
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    protected void onRestart() {
    	super.onRestart();
    	
    	if (mPlaylistIsExpandable) {
    		LifecycleHelper.onRestart();
	    	// Is the service expanding, or has the playlist been saved?
	    	PlaylistStatus status = Radio116836_PlaylistManager.getStatus(this);
	    	
	    	if (status == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	    	}
	    	else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylist(86400000L);
	    	}
    	}
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Applied in onResume, once the list and adapter exist.
        mListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mListState != null) {
			getListView().onRestoreInstanceState(mListState);
			mListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);

		// Also kept in mListState for onResume.
		mListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", mListState);
		
    	// Only a non-null item is written, so its absence on restore means no fetch was pending.
    	if (mPendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", mPendingItem);
    	}
    	
    	savedInstanceState.putString("LastBad7Html", mLastBad7Html);
    	
        savedInstanceState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
        // The scroll is read from the live dialog only while it is showing; otherwise the key is
        // not written, and onCreate falls back to 0.
        if (mShowingTrackInfo && mTrackInfoView != null) {
            View v = mTrackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
            	mTrackInfoScrollY = v.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
	    	}
        }
        savedInstanceState.putString("TrackInfoTitle", mTrackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", mTrackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", mTrackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", mTrackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", mTrackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", mStartProgressWhenReady);
    	savedInstanceState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", mPlaylistIsExpandable);
    	savedInstanceState.putString("StatusText", mStatusText);
    }

	@Override
	protected void onStart() {
	    super.onStart();
	    LifecycleHelper.onStart(this);
	    
		ShareHelper.updateActionBar(getSupportActionBar(), themeIndex);

	    // Restore streaming status from preferences
		streamMode = PodcastPreferences.getDefaultPlayMode(this);

    	// Bind to local service
	    if (!bound && !bindRequested) {
	    	bindRequested = true;
            // The START intent with player type 3 serves only as the bind intent here.
            Intent intent = new Intent("com.brivitro.classic.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
	        bindService(intent, mPlayerConnection, Context.BIND_AUTO_CREATE);
	    }

	    if (!cacheBound) {
	        // Keeps the result of bindService, so onStop unbinds only what was actually bound.
	        cacheBound = bindService(new Intent(this, AudioCacheService.class), mCacheConnection, Context.BIND_AUTO_CREATE);
	    }
	    
		// Setup service broadcast listener
	    if (mAudioReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			mAudioReceiver = new Radio116836$AudioServiceReceiver(this);
			if (mAudioReceiver != null) {
	    	    registerReceiver(mAudioReceiver, filter);
			}
	    }
	    
		// Setup ringtone service broadcast listener
	    if (mRingtoneReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			mRingtoneReceiver = new Radio116836$SetRingtoneReceiver(this);
			if (mRingtoneReceiver != null) {
		    	registerReceiver(mRingtoneReceiver, filter);
			}
	    }
	    
		// Setup playlist manager broadcast listener
	    if (mPlaylistReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.brivitro.classic.Radio116836.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.brivitro.classic.Radio116836.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.brivitro.classic.Radio116836.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.brivitro.classic.Radio116836.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.brivitro.classic.Radio116836.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			mPlaylistReceiver = new Radio116836$PlaylistManagerReceiver(this);
			if (mPlaylistReceiver != null) {
	    	    registerReceiver(mPlaylistReceiver, filter);
			}
	    }
	    
	    // Runs even before the bind connects; it does nothing while mAudioService is null.
	    refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
        super.onStop();
        
        // Saves the playlist unless the manager is already saving.
        if (mPlaylistIsExpandable && !Radio116836_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (mLoadTask != null) {
        	mLoadTask.cancel(true);
        	mLoadTask = null;
        }

        // Unbinds even when a bind was only requested, matching the flags set in onStart and
        // playTrack.
        if (bound || bindRequested) {
            unbindService(mPlayerConnection);
            bound = false;
            bindRequested = false;
        }

        if (cacheBound) {
            unbindService(mCacheConnection);
            cacheBound = false;
            mCacheService = null;
        }
        
        if (mAudioReceiver != null) {
			unregisterReceiver(mAudioReceiver);
			mAudioReceiver = null;
        }

        if (mRingtoneReceiver != null) {
			unregisterReceiver(mRingtoneReceiver);
			mRingtoneReceiver = null;
        }
        
        if (mPlaylistReceiver != null) {
			unregisterReceiver(mPlaylistReceiver);
			mPlaylistReceiver = null;
        }

        // View references are dropped; setTrackTitle and resetProgress re-find them, and the
        // position receiver skips the seek bar while it is null.
        mTrackTitleView = null;
        mSeekBar = null;
        
        hideRefreshProgress();

        Radio116836.stopBlinking(this);
        LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
