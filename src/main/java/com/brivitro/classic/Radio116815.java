/*
 * Runs a list screen for one fixed station playlist, showing it in a list and controlling playback
 * through a bound AudioService. onStart binds the audio and cache services and registers three
 * receivers, which feed service and playlist-manager broadcasts back into the package-visible
 * fields and methods here. onStop saves an expandable playlist, then unbinds and unregisters. The
 * playlist is either built straight from resource arrays or, when expandable, loaded, expanded and
 * saved by Radio116815_PlaylistManager through started-service intents and static state. Taps,
 * menus and context menus become service intents, preference writes or a track-info dialog fed by
 * background tasks.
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
import android.widget.ListAdapter;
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

public class Radio116815 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by every instance; onCreate uses it to get the action bar style.
	 */
	private static ThemeHelper styleHelper = new ThemeHelper();
	
	private ImageView backgroundImageView;
	private View trackInfoView;
	/**
	 * Looked up lazily by setTimeText. stopTimeBlink does nothing until this view has been found.
	 */
	TextView timeCurrentView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Cached title view. playTrack and onStop clear it so that setTrackTitle looks it up again,
	 * and so that updateNowPlaying rewrites the title.
	 */
	private TextView trackTitleView;
	/**
	 * Looked up only by resetProgress, read by the service receiver, and cleared in onStop.
	 */
	SeekBar seekBar;
	
	/**
	 * Created once by showToast and reused, so each new message updates the same toast.
	 */
	private Toast toast = null;
	
	/**
	 * The playlist on screen. It may be a different object from the service's playlist;
	 * isPlayingPlaylist compares the two with matches.
	 */
	Playlist playlist;
	/**
	 * True only when created without saved state. refreshList plays track 0 once the service is
	 * bound, and only then clears the flag.
	 */
	boolean initialLoadPending;
	private boolean playlistExpandable;
	/**
	 * Added to list positions to get playlist indices in item clicks and context menus.
	 */
	private int listOffset;
	
	/**
	 * When a live stream's URI equals this value, isNewHtml makes the track-info request post
	 * empty info instead of fetching; the value survives recreation through the saved state.
	 */
	volatile String lastBadHtml;
	
	boolean serviceBound = false;
	/**
	 * Set whenever bindService is called, so onStart does not bind twice and onStop unbinds even
	 * before the connection reports.
	 */
	private boolean bindRequested = false;
	private PlayerType streamType = PlayerType.STREAM;
	
	/**
	 * These flags gate the ringtone, notification, alarm and share entries, both when the context
	 * menu is built and when an entry is handled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	
	/**
	 * While false, onCreateOptionsMenu removes the share item.
	 */
	private boolean showShareAction = false;
	
	boolean blinkVisible = false;
	
	/**
	 * Saved and restored across recreation. It gates the filling of the track-info dialog and
	 * makes onCreate load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Bound to the thread that constructs the activity; track-info results are posted through it.
	 */
	private final Handler uiHandler = new Handler();
	
	private int displayRotation = -1;
	
	private ServiceConnection audioConnection = new PlaybackServiceConnectionAlt(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnectionAlt(this);
	private Radio116815$AudioServiceReceiver audioServiceReceiver;
	private Radio116815$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio116815$SetRingtoneReceiver setRingtoneReceiver;
    
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	static private boolean isFirstRun = true;
    /**
     * Captured in onRestoreInstanceState and applied once in onResume, then dropped.
     */
    private Parcelable listState;
    /**
     * Mirror of the title text, kept by setTrackTitle. It is saved in instance state and compared
     * with the no-track string by the receivers.
     */
    String statusText;
    int trackInfoScrollY;
    /**
     * The trackInfo fields are filled by applyTrackInfo, shown by dialog 2 in onPrepareDialog, and
     * saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * The running track-info task. postTrackInfo clears it, and onDestroy cancels it.
     */
    TrackInfoTask infoTask;
    /**
     * The item whose info is being fetched. It is set before showDialog(3), and if saved, onCreate
     * treats the track info as showing.
     */
    AudioItem pendingItem;
    TrackInfoTask pendingRequest;
    private TrackInfoTask backgroundTask;
    private MenuItem refreshMenuItem;
    /**
     * Records a progress request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it.
     */
    private boolean progressPending;
    /**
     * The refresh menu item is kept only while this is true.
     */
    private boolean needRefreshAction;
    
    /**
     * -1 until onCreate resolves the theme through ShareHelper.
     */
    int themeId = -1;
    
    /** Posted once a second while playing. */
    Runnable positionUpdater = new ProgressUpdaterAlt(this);

	/**
	 * The timer behind the paused-time blink: startTimeBlink starts it, and stopTimeBlink stops
	 * it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnableAlt(this));
	/**
	 * Null until the connection supplies the service, and set back to null in onDestroy; most uses
	 * check for null first.
	 */
	AudioService audioService;
	/**
	 * Null while the cache service is unbound, and cleared in onStop. Callers fall back to sending
	 * intents to AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Holds the result of bindService, so a failed bind is tried again on the next onStart.
	 */
	boolean cacheServiceBound;
    
	/**
	 * Creates the "Now playing" text shown in the action bar.
	 * @param item the audio item.
	 * @return the "Now playing" text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		// Format: "Title (Artist, Album, Year)" with absent parts left out, then " " + URI when
		// the item shows its URI. Example: title "Song", artist "A", year "1999" gives "Song (A,
		// 1999)". A null item gives an empty name, and an empty name gives an empty result.
		String name = "";
		if (item != null) {
			name = item.getTitle();
			// Without a title, only the URI is used (empty if there is none), and artist, album,
			// year and remote URI are not added.
			if (name == null || name.length() == 0) {
				name = item.getUri();
				if (name != null && name.length() > 0) {
					name = item.getUri();
				} else {
					name = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				if (hasArtist || hasAlbum || hasYear) {					
					name += " (";
					if (hasArtist) {
						name += artist;
						if (hasAlbum) {
							name += ", " + album;
						}
						if (hasYear) {
							name += ", " + year;
						}
					} else if (hasAlbum) {
						name += album;
						if (hasYear) {
							name += ", " + year;
						}
					} else if (hasYear) {
						name += year;
					}
					name += ")";
				}
				
				// Remote items get their URI appended after the parenthesised details.
				if (item.isRemote()) {
					if (name.length() > 0) {
						name += " ";
					}
					name += item.getUri();
				}
			}
		}
		// An empty result lets callers substitute the station name, as buildShareIntent and the
		// share context entry do.
		return name.length() > 0 ? getString(R.string.listening_to, name) : "";
	}

	/**
	 * Returns the action as a human-readable string.
	 * @param type an action type.
	 * @return the corresponding human-readable string.
	 */
	private String describeSetType(int type) {
    	String description = "";
    	// Only the three RingtoneManager types are valid; any other value throws
    	// IllegalArgumentException while the message is being built.
    	switch (type) {
    	case RingtoneManager.TYPE_RINGTONE:
    		description = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		description = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		description = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	return description;
    }
	
	/**
	 * Sets the selected track as a ringtone, notification or alarm sound.
	 * @param position the index of the item.
	 * @param type ringtone type.
	 */
	private void setAsSound(int position, int type) {
		// Checks run in order: storage mounted, playlist present, valid index, not a live stream,
		// and a phone radio for ringtones. The first check that fails shows a long toast, and no
		// service is started.
		String externalStorage = Environment.getExternalStorageState();
		boolean writable = Environment.MEDIA_MOUNTED.equals(externalStorage);
		if (writable) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					PlayerType streamType = item.getType();
					if (streamType.isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream,
										describeSetType(type)), 
										Toast.LENGTH_LONG).show();
					} else {
						// Only ringtones need a phone radio; notification and alarm sounds skip
						// this check.
						if (!hasCellularService() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, 
									R.string.unable_to_set_ringtone_on_wifi, 
									Toast.LENGTH_LONG).show();
						} else {
							// Start service
							Intent intent = new Intent(this, SetRingtoneService.class);
							// The item, the playlist folder and the type go to SetRingtoneService,
							// whose result comes back as a broadcast to the ringtone receiver.
							intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, 
							R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage,
							describeSetType(type)), 
							Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist.
	 * @param maxAge the maximum age of the saved playlist, in milliseconds.
	 */
	private void loadPlaylistIfStale(long maxAge) {
	    // The max age goes to the manager with the playlist file name. The outcome arrives as a
	    // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, handled by the playlist manager
	    // receiver.
	    final Intent intent = new Intent("com.brivitro.classic.Radio116815.PlaylistManager.action.LOAD", null, 
	    		this, Radio116815_PlaylistManager.class);
	    intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116815_playlist.json");
	    intent.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
	    startService(intent);
	}
	
	
	 /**
     * Refreshes the list.
     * @param listView the {@link ListView} to be refreshed.
     */
    void refreshList(final ListView listView) {
    	// Without a list view, neither the adapter nor the auto-play is touched.
    	if (listView != null) {
    		ListAdapter adapter = getListAdapter();
	    	// The first call creates the adapter over the current playlist, and later calls swap
	    	// the playlist into it. The cast below holds because only this method sets the list
	    	// adapter.
	    	if (adapter == null) {
	    		adapter = new PlaylistAdapter(this, playlist,
	    				R.layout.audio_list_row_radio116815);
		    	setListAdapter(adapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
	    	
			// Redraw the list and scroll it to the previous position.			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// Restores the scroll that saveListPosition stored under listIndex and listTop; with
			// nothing saved, row 0 sits at offset 0.
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// The auto-play waits for a bound service; until one is bound, the flag stays set for
			// a later refresh.
			if (initialLoadPending && playlist != null && audioService != null) {
				boolean sameList = playlist.matches(audioService.getPlaylist());
				// Start playing from track zero.
				if (audioService.isStopped() ||
						audioService.isPaused() && !sameList) {
					// Reached when the service is stopped, or paused on a different playlist; a
					// paused service on the same list is left alone.
					playTrack(0);
				}
				initialLoadPending = false;
			}
    	}
    }

    /**
     * Posts the information available for a track.
     *
     * @param audioItem the audio item.
     * @param info the stream information.
     */
    void postTrackInfo(AudioItem audioItem, StreamInfo info) {
		// The task bookkeeping is cleared on the calling thread, and the display work is posted to
		// uiHandler's thread.
		infoTask = null;
		pendingItem = null;
	    
		if (uiHandler != null) {
			uiHandler.post(new TrackInfoRunnableAlt(this, audioItem, info));
		}
	}
    
    /**
     * Stores the track information shown in the track info dialog.
     * @param item the audio item.
     * @param info the stream information.
     */
    void applyTrackInfo(AudioItem item, StreamInfo info) {
    	// StreamInfo.empty() is compared by reference, so only that exact instance counts as no
    	// info.
    	if (info != null && info != StreamInfo.empty()) {
    		String lineSeparator = System.getProperty("line.separator");
    		// With a song title, the title becomes the item title, two line separators (a blank
    		// line), then the song title.
    		if (info.getSongTitle().length() > 0) {
    			trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
    		} else {
    			trackInfoTitle = item.getTitle();
    		}
    		// Builds five lines joined by the system line separator: online or offline (status not
    		// 0 counts as online), current with unique listeners, peak, max, and bitrate.
    		trackInfoShoutcast = new StringBuilder()
    				.append(info.getStatus() != 0
    						? getString(R.string.metadata_status_online)
    						: getString(R.string.metadata_status_offline)).append(lineSeparator)
    				.append(getString(R.string.metadata_current_listeners,
    						Integer.valueOf(info.getCurrentListeners()),
    						Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
    				.append(getString(R.string.metadata_peak_listeners,
    						Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
    				.append(getString(R.string.metadata_max_listeners,
    						Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
    				.append(getString(R.string.metadata_bitrate,
    						Integer.valueOf(info.getBitrate()))).toString();
    	} else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are always cleared here, so the dialog hides those rows.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }
    
    /**
     * Sets the playlist mode.
     * @param mode the new mode.
     * @param message a Toast message.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
		// The activity playlist and the service playlist can be separate objects, so both get the
		// mode.
		Playlist thisPlaylist = playlist;
		if (thisPlaylist != null) {
			thisPlaylist.setPlaylistMode(mode);
		}
		
		thisPlaylist = 
				audioService != null ? audioService.getPlaylist() : 
					null;
		if (thisPlaylist != null) {
			thisPlaylist.setPlaylistMode(mode);
		}
		
		// Save setting.
		SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity",
				Context.MODE_PRIVATE);
		// Stored as PLAYLIST_MODE in the shared AudioActivity file with a synchronous commit.
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}

		// Carry out any accompanying action.
		if (message != null && message.length() > 0) {
			// Menu callers pass null, so only the shuffle button shows a toast.
			showToast(message);
		}
    }
    
    /**
     * Sets the repeat mode.
     * @param mode the repeat mode.
     * @param message a Toast message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
		// Update player.
		if (audioService != null) {
			// The service, the activity playlist and the saved preference all get the new mode.
			audioService.setRepeatMode(mode);
		}

		// Update playlist.
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Save setting.
		SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				// onClick reads this REPEAT_MODE value back to pick the next mode in its cycle.
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}

		// Carry out any accompanying action.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
    }
    
    /**
     * Shows or hides the appropriate Play and Pause buttons.
     * @param playing whether playing.
     */
    void updatePlayPauseButtons(boolean playing) {
    	// The Pause button is shown only when this playlist is the one the service plays.
    	playing = playing && isPlayingPlaylist();
    	
		if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
		if (playButton != null) {
    		// The two buttons are always set to opposite visibilities.
    		playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    	}
    	
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    	}
    }
    
    /**
     * Returns the repeat mode used for this station.
     * @return the repeat mode.
     */
    static RepeatMode getRepeatMode() {
    	// Always OFF. The playlist manager receiver uses it when it installs a loaded or expanded
    	// playlist.
    	return RepeatMode.OFF;
    }
    
    /**
     * Indicates whether the file for the given URI is in the audio cache.
     * @param uri the URI.
     * @return <code>true</code> if the cached file exists; <code>false</code> otherwise.
     */
    boolean isCached(String uri) {
    	// Returns false for an unbound cache service or an empty URI without touching the file
    	// system; otherwise checks for the file at the cache service's path.
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * Checks whether the supplied request is different from the last request that
     * produced bad HTML.
     * @param request the request to check.
     * @return <code>true</code> if different; <code>false</code> otherwise.
     */
    boolean isNewHtml(String request) {
		// A null request is never new. While lastBadHtml is null, any non-null request is new.
		return request != null && !request.equals(lastBadHtml);
	}
    
    /**
     * Starts playback of the specified track.
     *
     * @param index the index of the track to play.
     */
    void playTrack(int index) {
    	if (playlist != null) {
    		// The playlist's current index is moved first, so the service sees the chosen track as
    		// current.
    		playlist.setCurrentIndex(index);
    	}
    	
    	// The item comes from the list adapter, so the adapter must exist and the index must be
    	// valid for it.
    	AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			// The service takes this playlist and refreshes before the play intent, so TRACK_INDEX
			// refers to this list.
			audioService.setPlaylist(playlist);
			// The service takes up the playlist
			audioService.refresh();
			audioService.setAutoPlay(false);
			
			final Intent intent = new Intent(audioService.getPlayAction(), null, 
					this, audioService.getClass());
			intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
			startService(intent);
			
			// Clear track title so it shows the correct track when re-shown.
			trackTitleView = null;
			
			// Without a connection, the service is bound with the same play intent. Once bound,
			// the now-playing display is updated straight away.
			if (!serviceBound) {
                // Attempt to bind to service
            	bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
            	updateNowPlaying();
            }
		}
    }
    
    /**
     * Updates the player with a newly loaded or expanded playlist.
     * @param newPlaylist the new playlist.
     */
    void updatePlayerPlaylist(Playlist newPlaylist) {
    	// Only acts when the service is bound and the new playlist is non-null.
    	if (audioService != null && newPlaylist != null) {
    		Playlist audioServicePl = audioService.getPlaylist();
    		if (audioServicePl != null) {
    			Playlist.prepare();
    			// If the service's playlist is a different object and does not match the new one,
    			// the method returns without touching the service.
    			if (!audioServicePl.isIdentical(playlist)) {
    				if (!audioServicePl.matches(newPlaylist)) {
    					return;
    				}
    				int playIndex = audioServicePl.getCurrentIndex();
    				// The service's index is kept only when it points at the item the service
    				// reports as current. Otherwise that item is looked up in the new list, first
    				// by equality and then by URI. Example: index -1 with the current item at
    				// position 2 of the new list gives 2.
    				if (playIndex == -1 || 
    						!AudioItem.isSame(audioServicePl.getItem(playIndex),
    						audioService.getCurrentItem())) {
    					// Get location of current track in the player's playlist.
    					AudioItem trackDetails = audioService.getCurrentItem();
    					if (trackDetails != null) {
    						playIndex = newPlaylist.indexOf(trackDetails);
    						if (playIndex == -1) {
    							playIndex = newPlaylist.indexOfUri(trackDetails.getUri());
    						}
    					} else {
    						playIndex = -1;
    					}
    				}
    				// A lookup result of -1 leaves the new list's current index as it was.
    				if (newPlaylist.isValidIndex(playIndex)) {
    					newPlaylist.setCurrentIndex(playIndex);
    				}
    			}
    			// The playback state is copied whenever the service already held a playlist.
    			newPlaylist.setPlaybackState(audioService.getState());
    		}
    		// Reached whenever the service is bound and the new playlist is non-null; a service
    		// with no playlist gets the new one directly.
    		audioService.setPlaylist(newPlaylist);
    		audioService.refresh();
    	}
    }
    
    /**
     * Shows a toast message.
     * @param message the message.
     */
    private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// The toast is created once with empty text and reused.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
    }

    /**
     * Updates the time shown.
     * @param text the time text.
     */
    void setTimeText(String text) {
    	// Looked up on first use; a layout without the view makes this do nothing.
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView) findViewById(R.id.time_current);
    	}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
    }
    
    /**
     * Updates the track title.
     * @param title the title.
     */
    final void setTrackTitle(String title) {
    	// statusText is updated even without a title view, so the text still reaches the saved
    	// state.
    	statusText = title;
    	if (trackTitleView == null) {
	    	trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
	    	trackTitleView.setText(title);
    	}
    }

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			// Play sends the playlist's current index (0 without a playlist) and player type 3,
			// after the service has taken the playlist.
			if (viewId == R.id.play) {
				// Start playing the current track.
	    		if (audioService != null) {
		    		audioService.setPlaylist(playlist);
		    		// The service takes up the playlist
		    		audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
		    		intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
		    		startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
		    		startService(new Intent(audioService.getPauseAction(), 
		    				null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
		    		startService(new Intent(audioService.getStopAction(), 
		    				null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// Prev and next go through the service only when it plays this playlist. Otherwise
				// they move the activity playlist's current index and redraw the list.
				if (isPlayingPlaylist()) {	
			    	startService(new Intent(audioService.getPreviousAction(), 
			    			null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					
					// Trigger a list view redraw.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, 
		    				Toast.LENGTH_LONG).show();
		    	}
	    	} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), 
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					
					// Trigger a list view redraw.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
		    	} else {
		    		Toast.makeText(this, 
		    				R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
	    	} else if (viewId == R.id.indicator_shuffle_box) {
	    		// SEQUENTIAL switches to SHUFFLE, and any other mode switches to SEQUENTIAL.
	    		if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
	    			setPlaylistMode(PlaylistMode.SHUFFLE, 
	    					getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, starting from the saved
				// preference (default OFF); a saved name that is not a constant makes valueOf
				// throw.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.brivitro.classic.AudioActivity",
						Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Expands the playlist metadata in the playlist manager service.
	 */
    final void expandPlaylist() {
	    // A playlist shell is built without resources and set as the manager's current playlist.
	    // The intent carries the four resource array ids from which the manager fills it, and asks
	    // for a save afterward. Completion arrives as a PLAYLIST_EXPANDED or ERROR broadcast.
	    final Intent intent = new Intent("com.brivitro.classic.Radio116815.PlaylistManager.action.EXPAND", null, 
	    		getApplicationContext(), Radio116815_PlaylistManager.class);
			Playlist thisPlaylist = new PlaylistBuilder(this)
			.setName("Radio116815/radio_playlist_495705_504518_116815")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
	    // If build() returns null, a toast is shown and the list is refreshed with the existing
	    // playlist.
	    if (thisPlaylist != null) {
	    	Radio116815_PlaylistManager.setCurrentPlaylist(thisPlaylist);
		    intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
		    		R.array.Radio116815_track_files);
		    intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
		    		R.array.Radio116815_track_titles);
		    intent.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
		    		R.array.Radio116815_track_descriptions);
		    intent.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
		    		R.array.Radio116815_track_types);
		    intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME",
		    		"Radio116815_playlist.json");
		    intent.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		    startService(intent);
		    
			// Progress shows now, or once the options menu creates the refresh item.
			showRefreshProgress();
	    } else {
	    	Toast.makeText(this, R.string.unable_to_expand_playlist, 
	    			Toast.LENGTH_LONG).show();
	    	refreshList(getListView());
	    }
	}
    
    /**
     * Returns the playlist mode.
     * @return the playlist mode.
     */
    final PlaylistMode getPlaylistMode() {
    	// Tries the activity playlist's mode, then the service's, and falls back to SEQUENTIAL.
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
     * Saves the position of the list and current track.
     */
	private void saveListPosition() {
		// Save position in list view.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// The first visible row and its top offset let refreshList restore the exact scroll; an
		// empty list stores 0.
		int top = view == null ? 0 : view.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				
				if (playlist != null) {
					// The player state and the current track are stored only when a playlist
					// exists.
					edit.putString("playerState", playlist.getPlaybackState().name());
					// Save current track.
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				edit.commit();
			}
		}
			
	}
	
	/**
	 * Indicates whether the current playlist is being played.
	 * @return <code>true</code> if current playlist is being played; <code>false</code>
	 * otherwise.
	 */
	final boolean isPlayingPlaylist() {
    	// Compares with matches rather than identity, so an equivalent playlist object still
    	// counts as playing.
    	return audioService != null && playlist != null &&
    			playlist.matches(audioService.getPlaylist());
    }
	
	/**
	 * Indicates whether the device has a phone radio.
	 * @return <code>false</code> if the phone type is none; <code>true</code> otherwise.
	 */
	private boolean hasCellularService() {
		TelephonyManager telephonyManager = 
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	// A missing TelephonyManager counts as having service; only a reported PHONE_TYPE_NONE
    	// returns false.
    	return telephonyManager == null || telephonyManager.getPhoneType() != 
    			android.telephony.TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Builds an {@link Intent} for the Share button.
	 * @return an {@link Intent}.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		// An active service supplies the text: its title (unless it is the no-track string) plus
		// the URI of a remote current item. Otherwise the playlist's current item is formatted,
		// with -1 meaning none. The station name is the last fallback.
		if (audioService != null && audioService.isActive()) {
			String s = audioService.getTrackTitle();
			if (s != null && s.length() > 0 && !s.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, s);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isRemote()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, 
					ShareHelper.getStationName(this, themeId));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	/**
	 * Shows an indeterminate progress control in the action bar.
	 */
	private void showRefreshProgress() {
		// Without the menu item, the request is remembered in progressPending.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}		
	}

	/**
	 * Hides the progress control.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clears the pending flag even when no menu item exists, so a later menu build won't show
		// the progress.
		progressPending = false;
	}
	
	/**
	 * Stops the blinking of the time and shows it.
	 */
	void stopTimeBlink() {
		if (progressTimer != null && timeCurrentView != null) {
			// After stopping, the time view is forced visible, whatever phase the blink was in.
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts the blinking of the time.
	 */
	void startTimeBlink() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}
	
	/**
	 * Resets the seek bar and the time shown.
	 */
	void resetProgress() {
		// Looked up on first use and cached for the receivers.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}
	
	/**
	 * Finishes preparing the layout for playing the current track.
	 */
	final void updateNowPlaying() {
    	// Only acts when the service plays this playlist.
    	if (audioService != null && isPlayingPlaylist()) {
    		if (audioService.isActive()) {
				// The title is rewritten only when the cached view was cleared, as playTrack and
				// onStop do.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getTrackTitle());
				}
		    	int position = audioService.getPosition();
		    	// A position of -1 shows 0:00.
		    	if (position != -1) {
					setTimeText(TimeFormatter.format(position));
		    	} else {
					setTimeText("0:00");
		    	}
		    	if (audioService.isPlaying()) {
		    		if (timeCurrentView != null) {
		    			// One delayed update is posted on the time view, and only while the
		    			// service is playing.
		    			timeCurrentView.postDelayed(positionUpdater, 1000L);
		    		}
		    	}
			} else {
				setTimeText("0:00");
			}
    		updatePlayPauseButtons(audioService.isPlaying());
		}
    }
	
	/**
	 * Saves the current playlist asynchronously.
	 */
    final void savePlaylist() {
		// Save playlist.
	    final Intent intent = new Intent("com.brivitro.classic.Radio116815.PlaylistManager.action.SAVE", null, 
	    						this, Radio116815_PlaylistManager.class);
	    intent.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116815_playlist.json");
	    // The playlist is handed over through static state before the service starts, so the
	    // manager finds it when handling SAVE.
	    Radio116815_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(intent);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// The item id carries the list position from onCreateContextMenu, and listOffset turns it
		// into a playlist index. An id of -1 goes to super.
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			
			switch (item.getGroupId()) {
			case 1:
				// Ringtone.
				if (ringtoneEnabled) {
					// Groups 1 to 3 go through setAsSound only when the matching flag is on.
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}	
				break;
			case 2:
				// Notification sound.
				if (notificationSoundEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Alarm sound.
				if (alarmSoundEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share.
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						// Shares the tapped item rather than the playing one, falling back to the
						// station name when the text is empty.
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {					
							String nowPlaying = buildNowPlayingText(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = 
										getString(R.string.listening_to, 
												ShareHelper.getStationName(this, themeId));
							}
							
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, 
									R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
						}							
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				// Track info.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// onPrepareDialog for id 3 reads pendingItem to start the info fetch.
						pendingItem = audioItem;
						this.showDialog(3);
					}
				}
				break;	
			case 11:
				// Download and play.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Only downloadable non-live items are downloaded. A bound cache service is
					// called directly; otherwise a DOWNLOAD intent starts it, with AUTOPLAY true
					// in this case.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							final Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				// Download.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							final Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; without one nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;			
			case 16:
				// Pause.
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) && 
						playlist.isCurrentIndex(position)) {
					// Pause and stop apply only when the item is the current track of the playlist
					// the service plays.
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), 
							null, this, audioService.getClass()));
				}
				break;
			case 17:
				// Stop.
				if (audioService != null && playlist != null &&
						playlist.matches(audioService.getPlaylist()) && 
						playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), 
							null, this, audioService.getClass()));
				}
				break;
			case 18:
				// Reset download.
				boolean changed = false;
				// The service's current track is rewound, and its cached position is set to 0 if
				// the cache service is bound. Any other item only has its cached position reset,
				// which needs the cache service. The list is redrawn only when something changed.
				if (audioService != null && playlist != null) {
					boolean sameAsCurrentItem = playlist.matches(audioService.getPlaylist()) 
							&& playlist.isCurrentIndex(position);
					if (sameAsCurrentItem) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.rewind();
						if (audioCacheService != null) {
							audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
						}
						changed = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
							changed = true;
						}
					}
					if (changed) {
						// Trigger a list view redraw.
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Remove this item from the cache.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// A bound cache service deletes directly; otherwise a DELETE intent
							// starts it.
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							final Intent intent = new Intent("com.brivitro.classic.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Groups not listed return super's result directly, without setting handled.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.audio_list);

	    // Handle to the custom layout
	    ViewStub layoutStub = (ViewStub) findViewById(R.id.music_controls);
	    // The radio controls are inflated into the stub; if inflation yields no view, the stub is
	    // hidden.
	    if (layoutStub != null) {
	    	layoutStub.setLayoutResource(R.layout.radio_controls);
	        // Set an explicit the ID for the inflated layout
	        layoutStub.setInflatedId(View.NO_ID);
	        // Inflate the layout
	        View controlsView = layoutStub.inflate();
	        if (controlsView == null) {
	        	layoutStub.setVisibility(View.GONE);
	        } else { 
	        	TextView trackTitleView = 
	        			(TextView) controlsView.findViewById(R.id.track_title);
	        	if (trackTitleView != null) {
	        		try {
	        			// If the color can't be parsed, the layout's own color is kept.
	        			trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
	        		} catch (IllegalArgumentException e) {
	        			;
	        		}
	        	}
	        }
	    }
	    
	    // Button listeners.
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
	    
	    // The theme is resolved once and reused by the action bar and share text.
	    if (themeId == -1) {
			themeId = ShareHelper.getThemeId(this);
		}
	    
	    // Action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false, 
					styleHelper.getStyle(this, "list"));
			ShareHelper.applyTheme(this, actionBar, themeId);
		}

        ListView listView = getListView();
        registerForContextMenu(listView);
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(0x7F333333);
        }

        boolean showingInfo;
        // Restores track-info, title and progress state. A pending info request also counts as
        // showing info.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
        	showingInfo = showingTrackInfo;
        	lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD7_HTML);
        	pendingItem = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
        	if (pendingItem != null) {
        		showingInfo = true;
        	}
        	trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
        	trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
        	trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
        	trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
        	trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
        	trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
        	trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
        	statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
    		progressPending = savedInstanceState.getBoolean(KEY_PROGRESS_PENDING);
    		needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
    		playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_EXPANDABLE);
        } else {
        	showingInfo = false;
        }
		
		// A fresh create is the only case that auto-plays track 0 in refreshList.
		initialLoadPending = savedInstanceState == null;

	    // When the manager is idle, an expandable playlist is loaded from the saved file with a
	    // max age of 86400000 ms (24 hours), or 0 while track info shows. Otherwise the playlist
	    // is built straight from the resource arrays and listed at once.
	    if (!Radio116815_PlaylistManager.isLoading(this)) {
	    	playlistExpandable = Playlist.isExpandable(this, 
	    			R.array.Radio116815_track_types, 
	    			R.array.Radio116815_track_files);
	    	if (playlistExpandable) {
	    		needRefreshAction = true;
	    		// Reload the saved playlist unless track info is being shown.
	    		loadPlaylistIfStale(!showingTrackInfo && !showingInfo ? 86400000L : 0L);
	    	} else {
	    		playlist = new PlaylistBuilder(this)
	    				.setName("Radio116815/radio_playlist_495705_504518_116815")
	    				.setResources(this, R.array.Radio116815_track_files,
	    						R.array.Radio116815_track_titles,
	    						R.array.Radio116815_track_descriptions,
	    						R.array.Radio116815_track_types)
	    				.setSource(PlaylistSource.AUTOMATIC)
	    				.setPlaylistMode(getPlaylistMode())
	    				.setRepeatMode(RepeatMode.OFF)
	    				.setOwner(getClass().getName())
	    				.build();
	    		refreshList(listView);
	    	}
	    } else {
	    	// Playlist is loading.
	    	if (savedInstanceState == null) {
		    	// While loading, only a fresh create recomputes expandability; a recreated
		    	// instance keeps the restored values.
		    	playlistExpandable = Playlist.isExpandable(this, 
		    			R.array.Radio116815_track_types, 
		    			R.array.Radio116815_track_files);
		    	needRefreshAction = playlistExpandable;
	    	}
			// Show the Refresh progress control until done.
			if (Radio116815_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
	    }
	    
		// Volume keys adjust the music stream on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			// The cast assumes the menu comes from the list view registered in onCreate.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int position = info.position;
			position = position + listOffset;
			
			if (playlist != null && playlist.isValidIndex(position)) {
				AudioItem item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					// Item ids carry the list position without the offset; onContextItemSelected
					// adds listOffset back.
					menu.add(6, info.position, 0, 
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// The ringtone entry also needs a phone radio, matching the check in setAsSound.
				if (ringtoneEnabled && hasCellularService()) { 
					menu.add(1, info.position, 0, 
						R.string.audio_context_menu_ringtone);
				}
				if (notificationSoundEnabled) {
					menu.add(2, info.position, 0, 
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmSoundEnabled) {
					menu.add(3, info.position, 0, 
							R.string.audio_context_menu_alarm_sound);
				}
				
				if (shareEnabled) {
					menu.add(4, info.position, 0, 
							R.string.audio_context_menu_share);
				}
			}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		// Id 3 is an indeterminate progress shown while the info is fetched. Id 0 comes from
		// DialogFactory. Id 2 inflates trackInfoView, which onPrepareDialog fills and
		// onSaveInstanceState reads the scroll from.
		case 3:
			// Getting track info.
			ProgressDialog dialog = new ProgressDialog(this);
			result = dialog;
			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new Radio116815CancelTaskListener(this));
			break;
		case 0:
			result = DialogFactory.create(this);
			break;
		case 2:
			// Track info.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio116815DismissListener(this))
				.setOnCancelListener(new Radio116815CancelListener(this));
			result = builder.create();
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// While showShareAction is false, the share item is removed.
		if (showShareAction) {
			MenuItem actionItem = menu.findItem(R.id.share);
			if (actionItem != null) {
				ShareActionProvider actionProvider = 
	    				(ShareActionProvider) actionItem.getActionProvider();
	    		if (actionProvider != null) {
	    			// Set history filename for actionProvider.
	    			actionProvider.setShareHistoryFileName("share_history.xml");
	    			
	    			// Attach an Intent populated with the share text.
	    			actionProvider.setShareIntent(buildShareIntent());
	    		}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists, and a pending progress request
		// is replayed on it.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		// The info task is cancelled with interruption, and the service reference is cleared so
		// nothing later uses it.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		
		audioService = null;
		
		if (backgroundImageView != null) {
			// The image view's drawables are released before the reference is dropped.
			backgroundImageView.setImageDrawable(null);
			backgroundImageView.setBackgroundDrawable(null);
			backgroundImageView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = position + listOffset;
		// Play track.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
	    		startService(new Intent(audioService.getStopAction(), null, 
	    				this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved first, so refreshList restores the scroll after the
			// expansion.
			saveListPosition();
			// Expand playlist.
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		default:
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
			Toast.makeText(this, R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		// Items this switch leaves unhandled go to ShareHelper and then to super; true is returned
		// if any of them handles the item.
		if (!handled && !ShareHelper.handleOptionsItem(this, item)
				&& !super.onOptionsItemSelected(item)) {
			return false;
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		
		// Save position in list view.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each section of the track-info dialog is shown only when its field is non-empty; the
			// title falls back to the no-title string.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView;
				TextView artistView;
				View artistHeading;
				View artistLine;
				TextView albumView;
				View albumHeading;
				View albumLine;
				TextView yearView;
				View yearHeading;
				View yearLine;
				TextView shoutcastView;
				View shoutcastHeading;
				View shoutcastLine;
				TextView descriptionView;
				View descriptionHeading;
				View descriptionLine;
				
				titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				artistLine = trackInfoView.findViewById(R.id.artist_line);
				artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				
				albumHeading = trackInfoView.findViewById(R.id.album_heading);
				albumLine = trackInfoView.findViewById(R.id.album_line);
				albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				
				yearHeading = trackInfoView.findViewById(R.id.year_heading);
				yearLine = trackInfoView.findViewById(R.id.year_line);
				yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				
				shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				
				descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				descriptionLine = trackInfoView.findViewById(R.id.description_line);
				descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = 
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);
				    	
						if (scrollView != null) {
				    		// Scrolling is posted to the scroll view rather than done inline,
				    		// after the description text is set.
				    		scrollView.post(new 
				    				Radio116815ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
	    } else if (id == 3) {
	    	final AudioItem audioItem = pendingItem;
	    	if (audioItem != null) {
	    		PlayerType streamType = audioItem.getType();
	    		if (streamType.isLiveStream()) {
	    			// A live stream's HTML is fetched unless its URI matches lastBadHtml; in that
	    			// case empty info is posted straight away.
	    			if (isNewHtml(audioItem.getUri())) {
	    				pendingItem = audioItem;
	    				Radio116815ErrorCallback callback = 
	    						new Radio116815ErrorCallback(this, audioItem);
	    				HtmlFetchTask fetchTask = new HtmlFetchTask(callback);
	    				infoTask = fetchTask;
	    				fetchTask.execute(audioItem.getUri());
	    			} else {
	    				postTrackInfo(audioItem, StreamInfo.empty());
	    			}
				} else {
					pendingItem = audioItem;
					final Radio116815InfoListener listener = 
							new Radio116815InfoListener(this, audioItem);
					// Assets are read through a file descriptor with the playlist folder as
					// prefix. Other items are loaded from their URI.
					if (audioItem.isAsset()) {
						final MetadataTask task = new MetadataTask(listener);
						infoTask = task;
						
						try {
							String assetPath = audioItem.getUri();
							// A folder "f" and URI "t.mp3" give the asset path "f/t.mp3". With no
							// playlist yet the URI is used as is.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								assetPath = folder + "/" + assetPath;
							}
						    task.execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							e.printStackTrace();
							
							// On failure, the bookkeeping is cleared and a ready runnable is
							// posted, so the waiting dialog still gets a result.
							infoTask = null;
							pendingItem = null;
							
							if (uiHandler != null) {
								uiHandler.post(new Radio116815ReadyRunnable(this, audioItem));
							}
						}
					} else {
						final StreamLoadTask streamLoadTask = 
								new StreamLoadTask(listener);
						infoTask = streamLoadTask;
						streamLoadTask.execute(audioItem.getUri());
					}
				}
			} else {
				// Handle error
				if (uiHandler != null) {
					// With no pending item, an error toast is posted.
					uiHandler.post(new Radio116815TrackErrorToast(this));
				}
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
		// Only for expandable playlists: EXPANDED status runs the expansion again, and SAVED
		// reloads the saved file with the 24-hour age; any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			// Load playlist data if not done already.
			PlaylistStatus status = Radio116815_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistIfStale(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only captured here and applied in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
		
		// The list state is kept in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();
	    outState.putParcelable("listState", listState);
	    if (pendingItem != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
		}
	    outState.putString(STATE_LAST_BAD7_HTML, lastBadHtml);
	    outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
	    // The scroll is stored only while the info dialog is showing and its view exists;
	    // otherwise onCreate reads the default of 0.
	    if (showingTrackInfo) {
	    	if (trackInfoView != null) {
		    	View scrollView = trackInfoView.findViewById(R.id.scrollview);
		        
		    	if (scrollView != null) {
		    		trackInfoScrollY = scrollView.getScrollY();
			        outState.putInt(
			        		KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
		    	}
	    	}
	    }
	    outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
	    outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
	    outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
	    outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
	    outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
	    outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
	    outState.putBoolean(KEY_PROGRESS_PENDING, progressPending);
	    outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
	    outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistExpandable);
	    outState.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
				
		// Set the action bar title.
		ShareHelper.updateActionBar(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getDefaultPlayMode(this);
		
		// Start and bind to the service
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			
			final Intent service = new Intent("com.brivitro.classic.audio.action.START", null, 
					this, AudioService.class);
			service.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
			bindService(service, audioConnection, BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound) {
			// Stores the bind result, so a failed bind is tried again on the next start.
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
		}

		// Register to receive notifications from service.
		IntentFilter audioServiceFilter;
		// Each receiver is created and registered only when null; onStop unregisters and nulls all
		// three, so every start registers fresh ones.
		if (audioServiceReceiver == null) {
			audioServiceFilter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.brivitro.classic.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			 audioServiceReceiver = new Radio116815$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}	
		}
		
		// Get notified when SetRingtoneService has finished.
		IntentFilter ringtoneFilter;
		if (setRingtoneReceiver == null) {
			ringtoneFilter =
					new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
				ringtoneFilter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			 	ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			 	setRingtoneReceiver = new Radio116815$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}	
		}
		
		IntentFilter playlistManagerFilter;
		if (playlistManagerReceiver == null) {
			playlistManagerFilter =
					new IntentFilter("com.brivitro.classic.Radio116815.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction(
					"com.brivitro.classic.Radio116815.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction(
					"com.brivitro.classic.Radio116815.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction(
					"com.brivitro.classic.Radio116815.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction(
					"com.brivitro.classic.Radio116815.PlaylistManager.broadcast.ERROR");
			 playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			 playlistManagerReceiver = new Radio116815$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}	
		}
		
		// Acts only if the service is already bound; otherwise the receivers update the screen
		// later.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving.
		if (playlistExpandable) {
			// Save current playlist if not done already.
			if (!Radio116815_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		
		// Unbinds if a bind was only requested, matching the bindService call made in onStart or
		// playTrack.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(audioCacheConnection);
			cacheServiceBound = false;
			audioCacheService = null;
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
		
		// Cached views are dropped so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		stopTimeBlink();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Keys for the instance-state bundle written in onSaveInstanceState and read in onCreate.
	 */
	private static final String STATE_LAST_BAD7_HTML 		= "LastBad7Html";
	private static final String STATE_SHOWING_TRACK_INFO 	= "ShowingTrackInfo";
	private static final String STATE_GETTING_TRACK_INFO 	= "GettingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE 		= "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM 		= "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST 		= "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR 		= "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST 	= "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION 	= "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SCROLL_Y 	= "TrackInfoScrollY";
	private static final String KEY_PROGRESS_PENDING 		= "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION 	= "NeedRefreshAction";
	private static final String KEY_PLAYLIST_EXPANDABLE 	= "PlaylistIsExpandable";
	private static final String KEY_STATUS_TEXT 			= "StatusText";
}
