/*
 * Shows a fixed list of radio tracks defined by resource arrays and lets the user play, pause,
 * stop, share, cache, inspect or set them as ringtones through services. onStart binds the audio
 * and cache services and registers three receivers that write straight back into this activity's
 * package-private fields, and onStop undoes each of these. The playlist is either built from
 * resources in onCreate or, when expandable, loaded or expanded by the playlist manager service,
 * which hands it back through its static current playlist and a broadcast. Track info flows from a
 * context menu choice through pendingItem, dialog 3 and a background task to dialog 2.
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
import android.content.res.AssetManager;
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
 * Package-private fields are read and written directly by the receivers in this package, so making
 * them private or renaming them breaks those classes.
 */
public class Radio116819 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 until onCreate resolves the theme through ShareHelper; it also picks the station name
	 * used in share text.
	 */
	int themeId;
	Playlist playlist;
	AudioService audioService;
	AudioCacheService cacheService;
	boolean bound;
	/**
	 * Holds the return value of bindService, so a bind that failed is not unbound in onStop.
	 */
	boolean cacheServiceBound;
	/**
	 * Set whenever bindService is called for the audio service, so onStart does not bind a second
	 * time; onStop unbinds when either this or bound is set.
	 */
	private boolean bindRequested;
	private Radio116819$AudioServiceReceiver audioReceiver;
	private Radio116819$SetRingtoneReceiver setRingtoneReceiver;
	private Radio116819$PlaylistManagerReceiver playlistReceiver;
	private View trackInfoView;
	String trackInfoTitle;
	/**
	 * Saved across recreation. When true, onCreate loads the playlist with max age 0 and
	 * onPrepareDialog fills the info rows.
	 */
	boolean showingTrackInfo;
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean showShareAction;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * The last text passed to setTrackTitle, kept even when the view is missing. The receivers
	 * compare it with no_track to decide whether to blank the title.
	 */
	String statusText;
	private final Handler handler;
	private ImageView albumArtView;
	private int lastRotationIndex;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item; it is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private PlayerType streamType;
	boolean blinkVisible;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	/**
	 * Started by the receivers when playback pauses, and stopped on other states and in onStop.
	 */
	ProgressTimer refreshTimer;
	/**
	 * Posted on the time view one second after refreshPlaybackUi sees the service playing.
	 */
	Runnable progressUpdater;
	private boolean retainingConfig;
	/**
	 * True only when onCreate ran without saved state; updateListAdapter clears it after the
	 * automatic first-play check.
	 */
	boolean firstLoad;
	int trackInfoScrollY;
	TrackInfoTask infoTask;
	/**
	 * The item whose info dialog is being prepared. onPrepareDialog reads it for dialog 3,
	 * postTrackInfo clears it, and it is saved so a recreated activity resumes the fetch.
	 */
	AudioItem pendingItem;
	private boolean playlistExpandable;
	private MenuItem refreshItem;
	/**
	 * Records a showProgress call made before the refresh menu item exists, so onCreateOptionsMenu
	 * can replay it.
	 */
	private boolean progressPending;
	/**
	 * Scroll state carried from onRestoreInstanceState to onResume, then cleared.
	 */
	private Parcelable listState;
	private static ThemeHelper themeManager = new ThemeHelper();
	TrackInfoLoader playlistTask;
	/**
	 * Compared with a live stream's URI in differsFromLastBad; an equal URI makes dialog 3 skip
	 * the fetch. Saved under the LastBad7Html key.
	 */
	volatile String lastBadHtml;
	private static boolean startupFlag;
	SeekBar seekBar;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private TrackInfoTask backgroundTask;
	/**
	 * Added to list positions to get playlist indices in clicks and context menus.
	 */
	private int listOffset;
	/**
	 * One Toast reused by showToast, so a new message replaces the text of the shown one instead
	 * of queueing another.
	 */
	private Toast toast;
	
	
	static {
		startupFlag = true;
	}
	
	
	
	/**
	 * The connections, timer and runnables are created here so they hold this instance before
	 * onCreate runs; themeId -1 marks the theme as not yet resolved.
	 */
	public Radio116819() {
		themeId = -1;
		bound = false;
		cacheServiceBound = false;
		bindRequested = false;
		ringtoneEnabled = false;
		notificationEnabled = false;
		alarmEnabled = false;
		shareEnabled = true;
		showShareAction = false;
		handler = new Handler();
		lastRotationIndex = -1;
		streamType = PlayerType.STREAM;
		toast = null;
		blinkVisible = false;
		audioConnection = new Radio116819PlaybackServiceConnection(this);
		cacheConnection = new Radio116819CacheServiceConnection(this);
		refreshTimer = new ProgressTimer(new Radio116819BlinkRunnable(this));
		progressUpdater = new Radio116819ProgressRunnable(this);
	}
	
	
	
	/**
	 * Builds the listening_to text for one item. Album, artist and year are added in that order,
	 * each only when non-empty. For example, title "Song" with album "A", no artist and year
	 * "1999" gives "Song (A, 1999)". If the title is empty, the path is used instead and no
	 * parenthetical is added. A null item, or an empty title and path, gives an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		boolean hasArtist;
		boolean hasAlbum;
		boolean hasYear;
		String title = "";
		
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				} else {
					hasAlbum = false;
				}
				
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				} else {
					hasArtist = false;
				}
				
				if (year != null && year.length() > 0) {
					hasYear = true;
				} else {
					hasYear = false;
				}
				
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + year;
						}
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
				
				// Remote items also get their URI appended after a space, so a remote "Song" with
				// no tags gives "Song " followed by its URI.
				if (item.isRemote()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			} else {
				String itemPath = item.getUri();
				if (itemPath != null && itemPath.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			}
		}
		
		// The text is wrapped in the listening_to string. An empty result stays empty so callers
		// can fall back to the station name.
		return title.length() > 0 ? getString(R.string.listening_to, title) : "";
	}
	
	
	/**
	 * Checks storage, playlist, item, live stream and telephony in that order, showing a toast and
	 * stopping at the first failure. Otherwise SetRingtoneService does the work, and
	 * SetRingtoneReceiver listens for its result actions. getTypeLabel throws for any type other
	 * than ringtone, notification or alarm.
	 */
	private void startRingtoneSet(int index, int ringtoneType) throws IllegalArgumentException {
		boolean revalidate = true;
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
						revalidate = false;
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						revalidate = false;
					}
					if (revalidate) {
						Intent ringtoneService = new Intent(this, SetRingtoneService.class);
						ringtoneService.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneService.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneService.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ringtoneService);
					}
				} else {
					Toast.makeText(this, com.brivitro.classic.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, com.brivitro.classic.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Asks the playlist manager to read the saved JSON playlist, passing the age limit as an
	 * extra. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at
	 * PlaylistManagerReceiver, which starts an expansion on the latter.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent playlistManager = new Intent("com.brivitro.classic.Radio116819.PlaylistManager.action.LOAD", null, this, Radio116819_PlaylistManager.class);
		playlistManager.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116819_playlist.json");
		playlistManager.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(playlistManager);
	}
	
	
	/**
	 * Creates the adapter on first use and otherwise swaps the playlist into the existing one,
	 * then restores the scroll position savePlaylistState stored (index and pixel top, both 0 if
	 * never saved). Does nothing when the list view is null.
	 */
	void updateListAdapter(ListView lv) {
		PlaylistAdapter adapter;
		SharedPreferences settings;
		
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116819));
			} else {
				adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int savedIndex = settings.getInt("listIndex", 0);
				int savedTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(savedIndex, savedTop);
			}
			// firstLoad is true only for a fresh create. It is cleared only once both the playlist
			// and the service are present, so a later call can still trigger the start. Track 0 is
			// played when the service is idle, or is stopped on a different playlist.
			if (firstLoad && playlist != null && audioService != null) {
				boolean matching = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !matching)) {
					playTrack(0);
				}
				firstLoad = false;
			}
		}
	}
	
	
	/**
	 * Clears infoTask and pendingItem so a later state save does not restart the fetch. The result
	 * is then shown through a runnable posted on the handler, which runs on the thread that
	 * constructed the activity.
	 */
	void postTrackInfo(AudioItem item, StreamInfo streamInfo) {
		infoTask = null;
		pendingItem = null;
		
		if (handler != null) {
			handler.post(new Radio116819PlayItemRunnable(this, item, streamInfo));
		}
	}
	
	
	// Fills the track info fields from the item and the stream's metadata
	static void applyStreamInfo(Radio116819 radioActivity, AudioItem item, StreamInfo streamInfo) {
		// StreamInfo.empty() is compared by reference. A non-zero status reads as online, and the
		// five lines are online or offline, current and unique listeners, peak, maximum and
		// bitrate, each formatted from its string resource.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With a song title the text is the item title, a blank line, then the song:
			// "Station", "", "Song".
			if (streamInfo.getSongTitle().length() > 0) {
				radioActivity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamInfo.getSongTitle();
			} else {
				radioActivity.trackInfoTitle = item.getTitle();
			}
			radioActivity.trackInfoShoutcast = new StringBuilder()
					.append(streamInfo.getStatus() != 0
					? radioActivity.getString(R.string.metadata_status_online)
					: radioActivity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(radioActivity.getString(R.string.metadata_current_listeners,
					streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners())).append(lineSeparator)
					.append(radioActivity.getString(R.string.metadata_peak_listeners,
					streamInfo.getPeakListeners())).append(lineSeparator)
					.append(radioActivity.getString(R.string.metadata_max_listeners,
					streamInfo.getMaxListeners())).append(lineSeparator)
					.append(radioActivity.getString(R.string.metadata_bitrate,
					streamInfo.getBitrate())).toString();
		} else {
			radioActivity.trackInfoTitle = item.getTitle();
			radioActivity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so dialog 2 hides those rows for every item
		// filled this way.
		radioActivity.trackInfoArtist = "";
		radioActivity.trackInfoAlbum = "";
		radioActivity.trackInfoYear = "";
		radioActivity.trackInfoDescription = item.getDescription();
	}
	
	
	/**
	 * Applies the mode both to the activity's playlist and to the one the service holds, then
	 * persists it as PLAYLIST_MODE in the shared AudioActivity preferences; commit writes
	 * synchronously. A null or empty message shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		Playlist p = null;
		
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		if (p != null) {
			p.setPlaylistMode(mode);
		}
		SharedPreferences settings = getSharedPreferences("com.brivitro.classic.AudioActivity", 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	
	/**
	 * Unlike the playlist mode, the repeat mode goes to the service itself rather than to its
	 * playlist. The REPEAT_MODE value written here is what the repeat box in onClick reads to
	 * choose the next mode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences settings = getSharedPreferences("com.brivitro.classic.AudioActivity", 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	
	/**
	 * When both views exist, exactly one of play and pause is visible. Pause shows only while
	 * playing and while the service holds this activity's playlist; play shows otherwise. Each
	 * button is looked up on first use.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playingPlaylist = playing && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * True only when the cache service is bound, the path is non-empty and a file exists at the
	 * cache path the service maps it to.
	 */
	static boolean isCached(Radio116819 radioActivity, String path) {
		
		return radioActivity.cacheService != null && path != null && path.length() > 0 && new File(radioActivity.cacheService.getPath(path)).exists();
	}
	
	
	/**
	 * A null argument counts as not different, so dialog 3 shows empty stream info for it instead
	 * of fetching.
	 */
	boolean differsFromLastBad(String newHtml) {
		
		return (newHtml != null && !newHtml.equals(lastBadHtml));
	}
	
	
	/**
	 * The list adapter must already be set, because the item is read through it. The playlist is
	 * pushed to the service with auto-play off, along with a play intent that carries the index.
	 * Clearing trackTitleView makes the next refreshPlaybackUi look the view up and fetch the
	 * title again. If not yet bound, it binds with the same intent.
	 */
	void playTrack(int index) {
		AudioItem item;
		Intent intent;
		
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			if (!bound) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}
	
	
	void setTimeText(String timeText) {
		
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}
	
	
	/**
	 * statusText is updated even if the view is missing, so the text still survives recreation
	 * through onSaveInstanceState.
	 */
	final void setTrackTitle(String title) {
		
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	
	/**
	 * Brings the service and activity playlists into agreement and pushes the activity's list to
	 * the service. When the service holds a different but matching list, its current index is
	 * reused unless it is -1 or points at an item other than the one the service is playing. In
	 * that case the playing item is searched for in the activity list, first as an item and then
	 * by URI, and the index is applied only if valid. A non-matching service list makes it return
	 * without pushing, so playback of another playlist is left alone.
	 */
	static void syncPlaylist(Radio116819 radioActivity, Playlist activityPlaylist) {
		Playlist servicePlaylist;
		int currentIndex;
		AudioItem currentItem;
		AudioService audioService;
		
		audioService = radioActivity.audioService;
		if (audioService != null && activityPlaylist != null) {
			servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepare();
				if (!servicePlaylist.isIdentical(radioActivity.playlist)) {
					if (servicePlaylist.matches(activityPlaylist)) {
						currentIndex = servicePlaylist.getCurrentIndex();
						if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), radioActivity.audioService.getCurrentItem())) {
							currentItem = radioActivity.audioService.getCurrentItem();
							if (currentItem != null) {
								currentIndex = activityPlaylist.indexOf(currentItem);
								if (currentIndex == -1) {
									currentIndex = activityPlaylist.indexOfUri(currentItem.getUri());
								}
							} else {
								currentIndex = -1;
							}
						}
						if (activityPlaylist.isValidIndex(currentIndex)) {
							activityPlaylist.setCurrentIndex(currentIndex);
						}
					} else {
						return;
					}
				}
				// Copied even when the lists are identical, so the activity list reflects the
				// service's playback state.
				activityPlaylist.setPlaybackState(radioActivity.audioService.getState());
			}
			radioActivity.audioService.setPlaylist(activityPlaylist);
			radioActivity.audioService.refresh();
		}
	}
	
	
	/**
	 * Throws IllegalArgumentException for any other type; the callers in startRingtoneSet pass
	 * only the three RingtoneManager types.
	 */
	private String getTypeLabel(int ringtoneType) {
		String label;
		
		if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			label = getString(R.string.ringtone);
		} else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
			label = getString(R.string.notification_sound);
		} else if (ringtoneType == RingtoneManager.TYPE_ALARM) {
			label = getString(R.string.alarm_sound);
		} else {
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return label;
	}
	
	
	/**
	 * A missing TelephonyManager counts as telephony present; only a reported PHONE_TYPE_NONE
	 * returns false.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	
	/**
	 * Picks the share text in order. First comes the active service's title (unless it equals
	 * no_track) plus a remote item's URI. Next is the playlist's current item through
	 * buildNowPlayingText. Last is listening_to with the station name. A local track titled "Song"
	 * gives listening_to("Song") with no URI.
	 */
	private Intent buildShareIntent() {
		Intent intent;
		String shareText = "";
		AudioItem currentItem;
		
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getTrackTitle();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (currentItem.isRemote()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += currentItem.getUri();
				}
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				currentItem = playlist.getCurrentItem();
				shareText = buildNowPlayingText(currentItem);
			}
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ShareHelper.getStationName(this, themeId));
		}
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		
		return intent;
	}
	
	
	/**
	 * A named playlist built without resources is stored as the manager's current playlist before
	 * the EXPAND request, which carries the resource array ids to fill it from.
	 * PlaylistManagerReceiver picks it up on PLAYLIST_EXPANDED. The spinner stays until that
	 * broadcast or an ERROR_EXPANDING status hides it. If building fails, the list is refreshed
	 * with the old playlist.
	 */
	final void expandPlaylist() {
		Intent playlistManager = new Intent("com.brivitro.classic.Radio116819.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio116819_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistBuilder(this).setName("Radio116819/radio_playlist_495705_504518_116819").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		
		if (expandedPlaylist != null) {
			Radio116819_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			playlistManager.putExtra("com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID", R.array.Radio116819_track_files);
			playlistManager.putExtra("com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio116819_track_titles);
			playlistManager.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio116819_track_descriptions);
			playlistManager.putExtra("com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio116819_track_types);
			playlistManager.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116819_playlist.json");
			playlistManager.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistManager);
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	
	/**
	 * Falls back from the activity's playlist to the service's mode, then to SEQUENTIAL when
	 * neither exists; the persisted PLAYLIST_MODE preference is not read here.
	 */
	final PlaylistMode getPlaylistMode() {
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
	 * Shows an indeterminate spinner in place of the refresh item. Without the item yet, only
	 * progressPending is set, and onCreateOptionsMenu calls back here.
	 */
	private void showProgress() {

		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	
	/**
	 * Always clears progressPending, so a spinner requested earlier is not replayed later.
	 */
	final void hideProgress() {
		
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}
	
	
	/**
	 * Acts only while the service holds this activity's playlist. The title is fetched from the
	 * service only when trackTitleView is null, as after playTrack or onStop. A position of -1
	 * shows 0:00, and any other value goes through TimeFormatter.
	 */
	final void refreshPlaybackUi() {
		int time;
		
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.isActive()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getTrackTitle());
				}
				time = audioService.getPosition();
				if (time != -1) {
					setTimeText(TimeFormatter.format(time));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	
	/**
	 * The playlist reaches the manager through its static current playlist, set before the SAVE
	 * intent is sent with the same file name loadPlaylist passes.
	 */
	final void savePlaylist() {
		Intent playlistManager = new Intent("com.brivitro.classic.Radio116819.PlaylistManager.action.SAVE", null, this, Radio116819_PlaylistManager.class);
		playlistManager.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116819_playlist.json");
		Radio116819_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistManager);
	}
	
	
	/**
	 * Stores the first visible row and its pixel top for updateListAdapter; row 12 scrolled 30
	 * pixels up stores 12 and -30, and an empty list stores top 0. Playback state and current
	 * track are stored only when a playlist exists.
	 */
	private void savePlaylistState() {
		SharedPreferences settings;
		int listIndex;
		int listTop;
		View firstChild;
		SharedPreferences.Editor editor;
		
		listIndex = getListView().getFirstVisiblePosition();
		firstChild = getListView().getChildAt(0);
		listTop = (firstChild == null) ? 0 : firstChild.getTop();
		settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// Commit the edits!
				editor.commit();
			}
		}
	}
	
	
	/**
	 * Null or empty messages are dropped; the single Toast is created lazily and its text replaced
	 * on each call.
	 */
	private void showToast(String message) {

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
	
	
	/**
	 * True only when both the service and the playlist exist and the playlist matches the one the
	 * service holds. Most playback UI updates are gated on this.
	 */
	final boolean isPlayingPlaylist() {
		boolean playing = false;
		
		if (audioService != null && playlist != null) {
			playing = playlist.matches(audioService.getPlaylist());
		}
		
		return playing;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onBackPressed() {

		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	
	/**
	 * Play pushes this playlist to the service and starts its current track, or track 0 without a
	 * playlist. Prev and next go to the service only when it is playing this playlist; otherwise
	 * they move the local cursor and redraw the list without starting playback.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		BaseAdapter adapter;
		
		if (view != null) {
			switch (view.getId()) {
			case R.id.play :
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.brivitro.classic.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
				break;
			case R.id.pause :
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop :
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				if (isPlayingPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// The next repeat mode follows the stored preference, not the playlist: OFF, then
				// ONE_TRACK, then ALL_TRACKS, then OFF again. A missing value counts as OFF.
				RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences("com.brivitro.classic.AudioActivity", 0).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
				default:
					break;
				}
				break;
			}
		}
	}
	
	
	/**
	 * The item id holds the list position stored by onCreateContextMenu, and adding listOffset
	 * turns it into a playlist index; the group id picks the action. An id of -1 or an unknown
	 * group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AudioItem audioItem;
		String shareText;
		Intent intent = null;
		boolean handled = true;
		int index;
		
		int position = item.getItemId();
		
		if (position != -1) {
			index = listOffset + position;
			switch (item.getGroupId()) {
			case 1: // Set Ringtone
				// Each of groups 1 to 4 re-checks its enable flag and does nothing when the flag
				// is off.
				if (!ringtoneEnabled) {
					break;
				}
				startRingtoneSet(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2: // Set Notification Sound
				if (!notificationEnabled) {
					break;
				}
				startRingtoneSet(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3: // Set Alarm Sound
				if (!alarmEnabled) {
					break;
				}
				startRingtoneSet(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4: // Share
				if (!shareEnabled) {
					break;
				}
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						shareText = buildNowPlayingText(audioItem);
						if (shareText.length() == 0) {
							shareText = getString(R.string.listening_to, ShareHelper.getStationName(this, themeId));
						}
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, shareText);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (intent != null) {
					startActivity(intent);
				}
				break;
			case 6: // Show Track Info
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						// onPrepareDialog starts the fetch for pendingItem when dialog 3 opens.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11: // Save for offline and play when ready
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					// Only downloadable items that are not live streams are cached. With the cache
					// service bound it downloads directly; otherwise an intent starts the service,
					// with AUTOPLAY true here and false for group 12.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent audioIntent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							audioIntent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
							audioIntent.putExtra("com.brivitro.classic.extra.AUTOPLAY", true);
							startService(audioIntent);
						}
					}
				}
				break;
			case 12: // Save for offline
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent audioIntent = new Intent("com.brivitro.classic.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							audioIntent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
							audioIntent.putExtra("com.brivitro.classic.extra.AUTOPLAY", false);
							startService(audioIntent);
						}
					}
				}
				break;
			case 13: // Cancel download
				if (playlist != null && cacheService != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14: // Play
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16: // Pause
				if (audioService != null && playlist != null) {
					// Pause and stop act only on the row the service is currently playing from
					// this playlist; other rows do nothing.
					boolean playingCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (playingCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17: // Stop
				if (audioService != null && playlist != null) {
					boolean playingCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (playingCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18: // Restart
				if (audioService != null && playlist != null) {
					boolean listChanged = false;
					// Restart rewinds the track only when it is the one playing. With a bound
					// cache service it also resets that row's stored position to 0, and the list
					// is redrawn whenever anything changed.
					boolean playingCurrent = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (playingCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.rewind();
						if (cacheService != null) {
							cacheService.setItemPosition(playlist.getItemUri(index), 0);
						}
						listChanged = true;
					} else if (cacheService != null) {
						cacheService.setItemPosition(playlist.getItemUri(index), 0);
						listChanged = true;
					}
					if (listChanged) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // Delete downloaded item
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
							Intent audioIntent = new Intent("com.brivitro.classic.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							audioIntent.putExtra("com.brivitro.classic.extra.FROM_URI", audioItem.getUri());
							startService(audioIntent);
						}
					}
				}
				break;
			default :
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	
	/**
	 * Restores saved fields before deciding how to get the playlist. When the manager is idle, an
	 * expandable playlist is loaded and a plain one is built from resources at once. When the
	 * manager is busy, its coming broadcast supplies the list, and the spinner shows during an
	 * expansion.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display;
		boolean trackInfoPending;
		
		setContentView(R.layout.audio_list);
		// The radio controls replace the stub, and the stub is hidden if inflation returns null. A
		// parse error on the title color keeps the layout's color.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controlsLayout = stub.inflate();
			if (controlsLayout != null) {
				TextView trackTitleView = (TextView)controlsLayout.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ShareHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false, themeManager.getStyle(this, "list"));
			ShareHelper.applyTheme(this, actionBar, themeId);
		}
		final ListView lv = getListView();
		registerForContextMenu(lv);
		View frost = findViewById(R.id.background_frosting);
		if (frost != null) {
			frost.setBackgroundColor(0x7f333333);
		}
		trackInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoPending = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				trackInfoPending = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh create may auto-play track 0 through updateListAdapter.
		firstLoad = savedInstanceState == null;
		if (!Radio116819_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio116819_track_types, R.array.Radio116819_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMilliSecs = 86400000; // 24 hours
				// A showing or pending info dialog forces max age 0 for the load.
				if (showingTrackInfo || trackInfoPending) {
					maxAgeMilliSecs = 0;
				}
				loadPlaylist(maxAgeMilliSecs);
			} else {
				playlist = new PlaylistBuilder(this).setName("Radio116819/radio_playlist_495705_504518_116819").setResources(this, R.array.Radio116819_track_files, R.array.Radio116819_track_titles,
								R.array.Radio116819_track_descriptions, R.array.Radio116819_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
								.setOwner(this.getClass().getName()).build();
				updateListAdapter(lv);
			}
		} else {
			// After recreation these flags were already restored from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio116819_track_types, R.array.Radio116819_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio116819_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		ScreenHelper.init(this);
		display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotationIndex = display.getRotation();
		}
	}
	
	
	/**
	 * Item ids hold the list position without listOffset, and onContextItemSelected adds it back.
	 * Items are added only for a valid playlist index, and the ringtone choice only on devices
	 * with telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		
		super.onCreateContextMenu(menu, view, info);
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)info;
		int offsetPosition = menuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(offsetPosition)) {
			AudioItem item = playlist.getItem(offsetPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	
	/**
	 * Dialog 3 is the progress shown while info loads, with a cancel listener. Dialog 2's view is
	 * kept in trackInfoView, which onPrepareDialog fills and onSaveInstanceState reads for the
	 * scroll position.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		
		switch (dialogId) {
			case 0 :
				dialog = DialogFactory.create(this);
				break;
			case 3: // Getting track info
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new Radio116819CancelTaskOnCancel(this));
				break;
			case 2: // Track info
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio116819DismissOnClick(this))
								.setOnCancelListener(new Radio116819DismissOnCancel(this)).create();
				break;
			default :
				dialog = super.onCreateDialog(dialogId);
				break;
		}
		
		return dialog;
	}
	
	
	/**
	 * The share item is kept only when showShareAction is set, and its provider gets
	 * buildShareIntent when the menu is created. The refresh item is kept only when
	 * needRefreshAction is set, and a spinner requested earlier is replayed onto it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater;
		
		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	
	/**
	 * Cancels a running info task and drops the service and album art references so they do not
	 * outlive the activity.
	 */
	@Override
	protected void onDestroy() {

		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		
		int offsetPosition = listOffset + position;
		// Negative playlist indices are ignored; the superclass still gets the click.
		if (offsetPosition >= 0) {
			playTrack(offsetPosition);
		}
		super.onListItemClick(list, view, position, id);
	}
	
	
	/**
	 * Shuffle items leave handled false, so ShareHelper and the superclass also see them; repeat
	 * items count as handled only when a playlist exists. Refresh saves the list position before
	 * expanding, so updateListAdapter can restore it on the new list.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		
		handled = true;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.refresh:
				savePlaylistState();
				expandPlaylist();
				break;
			case R.id.share:
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					handled = false;
				}
				break;
			case R.id.goto_current_track: {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			}
			default :
				handled = false;
		}
		if (!handled) {
			if (ShareHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}
	
	
	/**
	 * Saves the list position and playback fields each time the activity leaves the foreground,
	 * and clears the flag set by onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {

		LifecycleHelper.onPause(this);
		super.onPause();
		savePlaylistState();
		retainingConfig = false;
	}
	
	
	/**
	 * For dialog 2, each row's heading, line and text are shown only when their field is non-empty
	 * and hidden otherwise; the title row always shows, falling back to track_has_no_title. For
	 * dialog 3, the fetch is chosen by the kind of item.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		View scrollView;
		
		super.onPrepareDialog(dialogId, dialog);
		if (dialogId == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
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
				} else {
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
				} else {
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
				} else {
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
				} else {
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
						// Posted so the runnable runs only after the dialog has laid out the
						// description.
						scrollView = trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Radio116819ScrollRunnable(this, (ScrollView)scrollView));
						}
					}
				} else {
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
		} else if (dialogId == 3) {
			AudioItem item = pendingItem;
			
			if (item != null) {
				boolean live = item.getType().isLiveStream();
				if (live) {
					// A live stream URI equal to lastBadHtml skips the fetch and shows empty
					// stream info at once.
					if (differsFromLastBad(item.getUri())) {
						pendingItem = item;
						Radio116819ItemErrorCallback itemRunnable = new Radio116819ItemErrorCallback(this, item);
						HtmlFetchTask task = new HtmlFetchTask(itemRunnable);
						infoTask = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, StreamInfo.empty());
					}
				} else {
					pendingItem = item;
					Radio116819ItemInfoCallback itemCallback = new Radio116819ItemInfoCallback(this, item);
					
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(itemCallback);
						infoTask = task;
						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder, so folder radio and
							// file a.mp3 open radio/a.mp3; a null or empty folder uses the URI
							// alone.
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							AssetManager assets = getAssets();
							AssetFileDescriptor afd = assets.openFd(path);
							task.execute(afd);
						} catch (IOException e) {
							// On an open failure the task is dropped and a runnable for the item
							// is posted instead.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Radio116819ItemInfoRunnable(this, item));
							}
						}
					} else {
						StreamLoadTask task = new StreamLoadTask(itemCallback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item, an error runnable is posted instead of a fetch.
				if (handler != null) {
					handler.post(new Radio116819TrackErrorRunnable(this));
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
		// Only expandable playlists are refreshed here. An EXPANDED status re-runs the expansion,
		// and a SAVED status reloads with a 24-hour limit.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio116819_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, when the list view applies it.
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
		
		// onPause clears this again.
		retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		View scrollView;
		
		// Keys must match the ones onCreate reads. The info scroll offset is captured only while
		// dialog 2 is showing.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		AudioItem item = pendingItem;
		if (item != null) {
			outState.putParcelable("GettingTrackInfo", item);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	
	@Override
	protected void onStart() {
		// Binds the audio service with a START intent, guarded by bindRequested, and binds the
		// cache service, recording whether that bind succeeded. Each receiver is registered only
		// when its field is null, matching onStop, which unregisters and nulls it.
		// refreshPlaybackUi runs last and does nothing while audioService is null.
		super.onStart();
		IntentFilter filter;
		Intent intent;
		
		LifecycleHelper.onStart(this);
		ShareHelper.updateActionBar(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getDefaultPlayMode(this);
		if (!bound && !bindRequested) {
			bindRequested = true;
			intent = new Intent("com.brivitro.classic.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			filter = new IntentFilter("com.brivitro.classic.broadcast.STATE_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			filter.addAction("com.brivitro.classic.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio116819$AudioServiceReceiver(this); 
			if (audioReceiver != null) { 
				registerReceiver(audioReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			filter = new IntentFilter("com.brivitro.classic.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio116819$SetRingtoneReceiver(this); 
			if (setRingtoneReceiver != null) { 
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			filter = new IntentFilter("com.brivitro.classic.Radio116819.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.brivitro.classic.Radio116819.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.brivitro.classic.Radio116819.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.brivitro.classic.Radio116819.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.brivitro.classic.Radio116819.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio116819$PlaylistManagerReceiver(this); 
			if (playlistReceiver != null) { 
				registerReceiver(playlistReceiver, filter);
			}
		}
		refreshPlaybackUi();
	}
	
	
	@Override
	protected void onStop() {
		
		// Saves an expandable playlist unless the manager is already saving or expanding.
		// trackTitleView and seekBar are cleared so they are found again after the next start, and
		// the blink timer is stopped with the time left visible.
		super.onStop();
		if (playlistExpandable) {
			if (!Radio116819_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
		if (bound || bindRequested) {
			unbindService(audioConnection);
			bound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		refreshTimer.stop();
		if (currentTimeView != null) currentTimeView.setVisibility(View.VISIBLE);
		LifecycleHelper.onStop(this);
	}
	
	
	@Override
	protected void onUserLeaveHint() {
	}
}
