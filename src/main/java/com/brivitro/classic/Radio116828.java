/*
 * Shows one audio playlist in a list and drives a bound AudioService by sending it play, pause,
 * stop, next and previous intents. The playlist is built directly from resource arrays, or, when
 * it is expandable, loaded or expanded by the playlist manager service, whose result arrives as a
 * broadcast. onStart binds the audio and cache services and registers three receivers, and onStop
 * undoes all of them; the receivers work through this class's package-visible fields and methods.
 * Shuffle and repeat choices are stored in shared preferences and pushed into both playlists.
 * Track info is fetched in the background after dialog 3 is shown and is stored in the trackInfo
 * fields that onPrepareDialog uses to fill dialog 2.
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

public class Radio116828 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Builds the share text from the item's title, then a parenthesised list of whichever of year,
	 * album and artist are non-empty, then the URI if the item says it is shareable. For
	 * example, title "A", album "B" and artist "C" give "A (B, C)". With no title it falls
	 * back to the URI alone, and a null item gives an empty argument. A non-empty argument is
	 * wrapped in R.string.listening_to; an empty one gives an empty result.
	 */
	private String describeItem(AudioItem audioItem) {
		String s = "";

		if (audioItem != null) {
			s = audioItem.getTitle();
			if (s != null && s.length() > 0) {
				String year = audioItem.getYear();
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				boolean haveYear = year != null && year.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;

				if (haveYear || haveAlbum || haveArtist) {
					s += " (";
					// Year comes first when present, so title "T", year "Y" and artist "X" give "T
					// (Y, X)".
					if (haveYear) {
						s += year;
						if (haveAlbum) {
							s += ", " + album;
						}
						if (haveArtist) {
							s += ", " + artist;
						}
					} else if (haveAlbum) {
						s += album;
						if (haveArtist) {
							s += ", " + artist;
						}
					} else if (haveArtist) {
						s += artist;
					}
					s += ")";
				}

				if (audioItem.isRemote()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += audioItem.getUri();
				}
			} else {
				// Without a title the URI alone is used, and a null URI becomes empty so the
				// length test in the return cannot throw.
				s = audioItem.getUri();
				if (s == null || s.length() == 0) {
					s = "";
				} else {
					s = audioItem.getUri();
				}
			}
		}

		return (s.length() > 0) ? getString(R.string.listening_to, s) : "";
	}

	/**
	 * Checks, in order, that external storage is mounted, that there is a playlist, that the
	 * position is valid, that the item is not a live stream and, for ringtones, that the device
	 * has a phone radio. Only then does it hand the item, the playlist folder and the sound type
	 * to SetRingtoneService. Each failed check shows a long toast.
	 */
	private void setAsSound(int position, int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}

				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								this.getSoundTypeName(soundType)), Toast.LENGTH_LONG)
								.show();
					} else if (!hasCellRadio() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intentSetRingtone = new Intent(this, SetRingtoneService.class);
						intentSetRingtone.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM", audioItem);
						intentSetRingtone.putExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intentSetRingtone.putExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE",
								soundType);
						this.startService(intentSetRingtone);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(soundType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which playlistReceiver
	 * handles; onCreate passes 0 while track info is showing and 86400000 ms (24 hours) otherwise.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intentLoad = new Intent("com.brivitro.classic.Radio116828.PlaylistManager.action.LOAD", null,
				this, Radio116828_PlaylistManager.class);

		intentLoad.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116828_playlist.json");
		intentLoad.putExtra("com.brivitro.classic.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		this.startService(intentLoad);
	}

	/**
	 * Creates the adapter on the first call and otherwise gives the existing one the current
	 * playlist. It then restores the scroll position that saveListPosition stored, and on a fresh
	 * start it may autoplay the first track.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();

			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio116828);
				setListAdapter(adapter);
			} else {
				// The adapter was set by the branch above, so the cast to PlaylistAdapter holds.
				PlaylistAdapter spa = (PlaylistAdapter) adapter;

				if (spa != null) {
					spa.setPlaylist(playlist);
				}
			}
			SharedPreferences p = getPreferences(Context.MODE_PRIVATE);

			if (p != null) {
				int index = p.getInt("listIndex", 0);
				int top = p.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			// initialLoad is cleared only once both the playlist and the service exist, so if the
			// service binds later, a later call still gets its one chance to autoplay.
			if (initialLoad && playlist != null && audioService != null) {
				boolean rebuiltPlaylist = playlist.matches(audioService
						.getPlaylist());

				// Plays track 0 when the service asks for autoplay, or when it is idle on a
				// playlist that doesn't match this one.
				if (audioService.shouldAutoPlay()
						|| (audioService.isIdle() && !rebuiltPlaylist)) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	/**
	 * The task and pendingItem are cleared first, so a later onSaveInstanceState no longer records
	 * a fetch in progress. The handler runs the runnable on the UI thread it was created on.
	 */
	void postTrackInfo(AudioItem audioItem, StreamInfo sInfo) {
		trackInfoTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new ShowTrackAltRunnable(this, audioItem, sInfo));
		}
	}

	/**
	 * Fills the trackInfo fields that onPrepareDialog shows in dialog 2. With a song title,
	 * trackInfoTitle becomes the item title, two line separators, then the song title. The stream
	 * block reports online when getStatus() is non-zero, then the listener counts and bitrate.
	 * Artist, album and year are always blank, so those sections are hidden. audioItem must be
	 * non-null.
	 */
	void setTrackInfo(AudioItem audioItem, StreamInfo sInfo) {
		// The check against StreamInfo.empty() compares references, not contents.
		if (sInfo != null && sInfo != StreamInfo.empty()) {
			String newline = System.getProperty("line.separator");

			if (sInfo.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + newline + newline + sInfo.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}

			trackInfoShoutcast = new StringBuilder()
					.append(sInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(sInfo.getCurrentListeners()),
							Integer.valueOf(sInfo.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(sInfo.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(sInfo.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(sInfo.getBitrate()))).toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}

		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service gives for it.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	// Hands the playlist to the service, keeping the service's current track where the playlists match.
	void syncServicePlaylist(Playlist p) {
		if (audioService != null && p != null) {
			Playlist audioP = audioService.getPlaylist();

			if (audioP != null) {
				// Playlist.prepare() is called before any comparison between the two playlists.
				Playlist.prepare();

				// The comparison uses the activity's playlist field, while the match check uses
				// the argument; an argument that doesn't match the service's playlist is not
				// handed over at all.
				if (!audioP.isIdentical(playlist)) {
					if (!audioP.matches(p)) {
						return;
					}

					int oldIndex = audioP.getCurrentIndex();

					// The service's stored index is trusted only if it still points at the
					// service's current item; otherwise that item is looked up in p, first as an
					// item and then by URI, ending at -1 if neither is found.
					if (oldIndex == -1
							|| !AudioItem.isSame(audioP.getItem(oldIndex), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();

						if (audioItem != null) {
							oldIndex = p.indexOf(audioItem);

							if (oldIndex == -1) {
								oldIndex = p.indexOfUri(audioItem.getUri());
							}
						} else {
							oldIndex = -1;
						}
					}

					// An index not found in p leaves p's current index unchanged.
					if (p.isValidIndex(oldIndex)) {
						p.setCurrentIndex(oldIndex);
					}
				}

				// Copies the service's playback state, so the list and controls reflect what is
				// actually playing.
				p.setPlaybackState(audioService.getState());
			}

			// Also reached when the service had no playlist, in which case p is handed over
			// without index matching.
			audioService.setPlaylist(p);
			audioService.refresh();
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlists and stores its name.
	 * getPlaylistMode reads that stored name first, so it wins over either playlist's own mode
	 * afterwards.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		if (p != null) {
			p.setPlaylistMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", 0);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * The stored REPEAT_MODE is what the repeat indicator in onClick reads to pick the next mode
	 * in its cycle.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (this.audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.brivitro.classic.AudioActivity", 0);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Pause is shown only when playing is true and the service is on this activity's playlist;
	 * otherwise play is shown. So a service playing another playlist leaves the play button
	 * visible. Buttons are looked up lazily because the controls come from a ViewStub.
	 */
	void updatePlayButtons(boolean playing) {
		boolean play = playing && this.isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (play) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (play) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Blinks the time while paused: started on Paused or when a loaded playlist is paused, and
	 * stopped by AudioServiceReceiver on Preparing, Playing and Stopped.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkAltRunnable(this));
	/**
	 * updateNowPlaying posts this one second later while the service is playing.
	 */
	Runnable progressTicker = new ProgressUpdateAltRunnable(this);

	private static ThemeHelper themer = new ThemeHelper();

	private static boolean enabled = true;

	/**
	 * -1 means the theme hasn't been read yet; onCreate fills it from ShareHelper.
	 */
	int themeIndex = -1;

	private Toast toast = null;

	SeekBar seekBar;
	private PlayerType playerMode = PlayerType.STREAM;
	/**
	 * Last text passed to setTrackTitle; kept in saved state and compared with the no_track string
	 * by the receiver.
	 */
	String statusText;
	Playlist playlist;
	AudioService audioService;
	/**
	 * Cleared together with bindRequested in onStop.
	 */
	boolean serviceBound = false;
	
	/**
	 * Set when a bind is sent, so onStart doesn't bind a second time while the connection is still
	 * pending; onStop unbinds if either flag is set.
	 */
	private boolean bindRequested = false;
	
	/**
	 * Holds the result of bindService, so a failed bind is not unbound in onStop.
	 */
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	/**
	 * These three start false, which keeps the ringtone, notification and alarm entries out of the
	 * context menu and makes their handlers do nothing.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * While false, onCreateOptionsMenu removes the share action provider item.
	 */
	private boolean shareMenuEnabled = false;
	/**
	 * Keeps the refresh menu item; set when the playlist is expandable and saved across
	 * recreation.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
	 * can show it once the item exists.
	 */
	private boolean progressPending;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	boolean blinkVisible = false;
	private int displayRotation = -1;
	/**
	 * Added to list positions in the click and context handlers to turn them into playlist
	 * indexes.
	 */
	private int listOffset;

	TextView currentTimeView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * The running fetch for track info; onDestroy cancels it and postTrackInfo clears it.
	 */
	TrackInfoTask trackInfoTask;
	boolean showingTrackInfo;
	
	private Radio116828$AudioServiceReceiver audioReceiver;
	private Radio116828$SetRingtoneReceiver ringtoneReceiver;
	private Radio116828$PlaylistManagerReceiver playlistReceiver;
	
	private CacheSyncTask3 playlistTask;
	private Parcelable listState;
	private MenuItem refreshMenuItem;

	TrackInfoLoader fetchTask;

	private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);

	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt2(this);

	AudioItem pendingItem; // the AudioItem we're getting info on and if null, we're not.

	/**
	 * Compared by hasNewHtml so that a live-stream URI equal to this value is not fetched again;
	 * kept in saved state and volatile for cross-thread visibility.
	 */
	volatile String lastBad7Html;

	// Track info
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * True only when onCreate ran without saved state; refreshList uses it for a one-time
	 * autoplay.
	 */
	boolean initialLoad;

	/**
	 * Created during construction, so posted runnables run on the UI thread.
	 */
	private final Handler handler = new Handler();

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
	 * Play hands the playlist to the service and sends the current index, or 0 with no playlist.
	 * Pause and stop send service actions. Previous and next go to the service only when it is
	 * playing this playlist; otherwise they just move the playlist's current index and redraw the
	 * list.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(playlist);
					this.audioService.refresh();
					Intent intentPlay = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());

					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intentPlay.putExtra("com.brivitro.classic.extra.TRACK_INDEX", index);
					intentPlay.putExtra("com.brivitro.classic.extra.PLAYER_TYPE", 3);

					this.startService(intentPlay);
				}
			} else if (id == R.id.pause) {
				
				if (audioService != null) {
					Intent intentPause = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());

					this.startService(intentPause);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intentStop = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());

					this.startService(intentStop);
				}
			} else if (id == R.id.prev) {
				if (this.isPlayingPlaylist()) {
					Intent intentPlay = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					this.startService(intentPlay);
				} else {
					if (playlist != null) {
						playlist.previous();

						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (this.isPlayingPlaylist()) {
					Intent intentPlay = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					this.startService(intentPlay);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);

						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, this
							.getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, this
							.getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The next mode comes from the stored preference rather than the playlist, and it
				// cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. valueOf throws if the
				// stored name is not a RepeatMode constant.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.brivitro.classic.AudioActivity", 0)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));

				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this
							.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, this
							.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, this
							.getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * onCreateContextMenu uses the item id for the list position and the group id for the action.
	 * Groups 11 to 13 download with autoplay, download without it, or cancel a download. Groups 14
	 * and 15 play, 16 and 17 pause or stop the current track, 18 rewinds, and 19 deletes a cached
	 * file. An item id of -1 or an unknown group falls through to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean status = false;
		int position = item.getItemId();

		if (position != -1) {
			status = true;
			// Menu item ids hold the raw list position, so the offset is added back to reach the
			// playlist index.
			position = listOffset + position;
			
			switch (item.getGroupId()) {
        case 1:
          if (this.ringtoneEnabled) {
            this.setAsSound(position, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2:
          if (this.notificationEnabled) {
          this.setAsSound(position,
          RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3:
          if (this.alarmEnabled) {
          this.setAsSound(position,
          RingtoneManager.TYPE_ALARM);
          }
          break;
			case 4:
				if (shareEnabled) {
					Intent intentShare = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);

						if (audioItem != null) {
							String s = describeItem(audioItem);

							// describeItem returns empty when the item has neither a title nor a
							// URI; the share text then names the station instead.
							if (s.length() == 0) {
								s = this.getString(R.string.listening_to,
										ShareHelper.getStationName(this, themeIndex));
							}

							intentShare = new Intent(Intent.ACTION_SEND);

							intentShare.setType("text/plain");
							intentShare.putExtra(Intent.EXTRA_TEXT, s);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intentShare != null) {
						this.startActivity(intentShare);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						PlayerType itemSource = audioItem.getType();
						boolean remote = itemSource.isLiveStream();

						// Both branches store the item and show dialog 3; onPrepareDialog picks
						// the right kind of fetch from the item type.
						if (remote) {
							this.pendingItem = audioItem;
							this.showDialog(3);
						} else {
							this.pendingItem = audioItem;

							this.showDialog(3);
						}
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						// Only downloadable items that aren't live streams are fetched. A bound
						// cache service is called directly; otherwise the service is started with
						// a DOWNLOAD intent carrying the URI and the autoplay flag.
						if (audioItem.isDownloadable()
								&& !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false,
										true);
							} else {
								Intent intentService = new Intent(
										"com.brivitro.classic.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(),
										AudioCacheService.class);
								intentService
										.putExtra(
												"com.brivitro.classic.extra.FROM_URI",
												audioItem.getUri());
								intentService
										.putExtra(
												"com.brivitro.classic.extra.AUTOPLAY",
												true);
								this.startService(intentService);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);

					if (audioItem != null) {
						if (audioItem.isDownloadable()
								&& !audioItem.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false,
										false);
							} else {
								Intent intentService = new Intent(
										"com.brivitro.classic.AudioCache.action.DOWNLOAD", null,
										this.getApplicationContext(),
										AudioCacheService.class);
								intentService
										.putExtra(
												"com.brivitro.classic.extra.FROM_URI",
												audioItem.getUri());
								intentService
										.putExtra(
												"com.brivitro.classic.extra.AUTOPLAY",
												false);
								this.startService(intentService);
							}
						}
					}
				}
				break;
			case 13:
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
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService
							.getPlaylist())) {
						// Acts only when the position is the current track of the playlist the
						// service holds; autoplay is turned off before the action is sent.
						if (playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService
									.setAutoPlay(false);
							Intent intentPause = new Intent(
									audioService.getPauseAction(), null, this,
									audioService.getClass());

							this.startService(intentPause);
						}
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService
							.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService
									.setAutoPlay(false);
							Intent intentStop = new Intent(
									audioService.getStopAction(), null, this,
									audioService.getClass());

							this.startService(intentStop);
						}
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean refresh = false;

					// The current track is rewound in the service and its cached position reset to
					// 0. Any other track only has its cached position reset, which needs the cache
					// service bound. Either way the list is redrawn.
					if (playlist.matches(audioService
							.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService
								.setAutoPlay(false);
						audioService.rewind();
						if (audioCacheService != null) {
							audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
						}
						refresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemPosition(playlist.getItemUri(position), 0);
						refresh = true;
					}

					if (refresh) {
						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Without a bound cache service, deletion is requested by starting it with
						// a DELETE intent.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intentService = new Intent(
									"com.brivitro.classic.AudioCache.action.DELETE", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intentService.putExtra(
									"com.brivitro.classic.extra.FROM_URI",
									audioItem.getUri());
							this.startService(intentService);
						}
					}
				}
				break;
			default:
				status = super.onContextItemSelected(item);
				break;
			}
		} else {
			status = super.onContextItemSelected(item);
		}
		return status;
	}

	/**
	 * Inflates the controls, wires the buttons, applies the theme and registers the context menu.
	 * It then restores saved state and chooses where the playlist comes from. If the manager is
	 * busy, the result arrives later through playlistReceiver, so only the flags and spinner are
	 * set here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controls = (ViewStub) this.findViewById(R.id.music_controls);

		if (controls != null) {
			View frame = null;

			controls.setLayoutResource(R.layout.radio_controls);
			// With NO_ID the inflated layout keeps its own root id.
			controls.setInflatedId(View.NO_ID);

			frame = controls.inflate();
			if (frame == null) {
				controls.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) frame.findViewById(R.id.track_title);
				
				if (titleText != null) {
					// A colour that fails to parse is ignored, leaving the layout's default text
					// colour.
					try {
						titleText.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex) {
					}
				}
			}
		}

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
		
		if (themeIndex == -1) {
			themeIndex = ShareHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false, themer.getStyle(this, "list"));
			ShareHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();

		registerForContextMenu(listView);

		View vv = findViewById(R.id.background_frosting);
		if (vv != null) {
			vv.setBackgroundColor(0x7F333333);
		}

		boolean showTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
		
			String s = "got mLastBad7Html: " + lastBad7Html;
			
			// A saved pending item means a fetch was in progress, so track info counts as showing
			// even if the dialog flag was false.
			this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.pendingItem != null) {
				showTrackInfo = true;
			} else {
				showTrackInfo = this.showingTrackInfo;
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

		this.initialLoad = savedInstanceState == null;

		// Skipped while the manager is loading or expanding, so a second request isn't started
		// during recreation.
		if (!Radio116828_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio116828_track_types, R.array.Radio116828_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A max age of 0 is passed while track info is showing, and one day (86400000 ms)
				// otherwise.
				this.loadPlaylist(showingTrackInfo || showTrackInfo ? 0L : 86400000L);
			} else {
				// A non-expandable playlist is built straight from the resource arrays, with no
				// manager round trip.
				playlist = new PlaylistBuilder(this)
						.setName("Radio116828/radio_playlist_495705_504518_116828")
						.setResources(this, R.array.Radio116828_track_files, R.array.Radio116828_track_titles, R.array.Radio116828_track_descriptions, R.array.Radio116828_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// On recreation the flags restored from the bundle are kept; only a fresh start
			// recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio116828_track_types, R.array.Radio116828_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio116828_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		
		setVolumeControlStream(3);
		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.init(this);
		
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		if (d != null) {
			displayRotation = d.getRotation();
		}
	}

	/**
	 * Menu entries are added only for a valid playlist index. Item ids carry the raw list
	 * position, and group ids 1 to 4 and 6 match the cases in onContextItemSelected. The ringtone
	 * entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, 
			View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		
		if (this.playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem audioItem = playlist.getItem(position);

				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());

					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (this.ringtoneEnabled && this.hasCellRadio()) {
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (this.notificationEnabled) {
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (this.alarmEnabled) {
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}

				if (this.shareEnabled) {
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
				}

			}
		}
	}

	/**
	 * Dialog 2's view is kept in trackInfoView so that onPrepareDialog and onSaveInstanceState can
	 * fill and read it. Dialog 3 is the indeterminate progress shown while track info loads, and
	 * cancelling it goes to CancelTaskListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);

			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(
					trackInfoView).setPositiveButton(
					android.R.string.ok, new DialogOkListener(this)).setOnCancelListener(
					new DialogCancelListener(this)).create();
			break;
		case 3:
			ProgressDialog pd = new ProgressDialog(this);

			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskListener(this));
			
			dialog = pd;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// The share provider gets its intent once, when the menu is created, from the playback
		// state at that moment.
		if (shareMenuEnabled) {
			MenuItem share = menu.findItem(R.id.share);

			if (share != null) {
				ShareActionProvider sap = (ShareActionProvider) share
						.getActionProvider();

				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(this.createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The spinner is replayed here when showRefreshSpinner was called before this menu item
		// existed.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The track info task is cancelled with interruption, and service and view references are
	 * dropped.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lview, View view, int position, 
			long id) {
		int index = listOffset + position;
		// Negative indexes are skipped; playTrack reads the adapter at the same index.
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(lview, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				Intent intentStop = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());

				this.startService(intentStop);
			}

			status = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so that refreshList can restore it after
			// PLAYLIST_EXPANDED.
			this.saveListPosition();
			this.expandPlaylist();

			status = true;
			break;
			
		case R.id.share:
			this.startActivity(createShareIntent());
			status = true;
			break;
		// The shuffle entries leave status false, so the item is also offered to ShareHelper and
		// super.
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				status = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				status = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				status = true;
			}
			break;
		// Always shows a toast; this screen does not scroll to the current track.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			status = true;
			break;
		}

		if (!status) {
			status = ShareHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}

		return status;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position, playback state and current index to the activity's
		// preferences.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
			
		// Each section for artist, album, year, stream details and description shows its heading,
		// divider and text only when that text is non-empty, and hides all three otherwise.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);

					if (tv != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}

					View vv = trackInfoView.findViewById(R.id.artist_heading);
					View divider = trackInfoView.findViewById(R.id.artist_line);
					TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (vv != null) {
							vv.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (vv != null) {
							vv.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					vv = trackInfoView.findViewById(R.id.album_heading);
					divider = trackInfoView.findViewById(R.id.album_line);
					text = (TextView) trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (vv != null) {
							vv.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (vv != null) {
							vv.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					vv = trackInfoView.findViewById(R.id.year_heading);
					divider = trackInfoView.findViewById(R.id.year_line);
					text = (TextView) trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (vv != null) {
							vv.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (vv != null) {
							vv.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					vv = trackInfoView.findViewById(R.id.shoutcast_heading);
					divider = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
						if (vv != null) {
							vv.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (vv != null) {
							vv.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}

					vv = trackInfoView.findViewById(R.id.description_heading);
					divider = trackInfoView.findViewById(R.id.description_line);
					text = (TextView) trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (vv != null) {
							vv.setVisibility(View.VISIBLE);
						}
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);

							if (scrollView != null) {
								// Posted to the scroll view so the scroll runs after the text
								// change has been laid out.
								scrollView
										.post(new ScrollToPositionRunnable(this,
												scrollView));
							}
						}
					} else {
						if (vv != null) {
							vv.setVisibility(View.GONE);
						}
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			final AudioItem audioItem = pendingItem;
			
			if (audioItem != null) {
				PlayerType source = audioItem.getType();
				
				if (source.isLiveStream()) {
					if (this.hasNewHtml(audioItem.getUri())) {
						pendingItem = audioItem;
						ItemLoadCallback callback = new ItemLoadCallback(
								this, audioItem);

						HtmlFetchTask task = new HtmlFetchTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { audioItem.getUri() });
					} else {
						this.postTrackInfo(audioItem, StreamInfo.empty());
					}
				} else {
					this.pendingItem = audioItem;
					ItemInfoCallback callback = new ItemInfoCallback(
							this, audioItem);
					
					if (audioItem.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;
						
						try {
							String s = audioItem.getUri();

							String assetFolder = (playlist != null) ? playlist.getFolder() : null;

							// Asset paths are relative to the playlist folder; folder "music" and
							// URI "a.mp3" open "music/a.mp3".
							if (assetFolder != null && !"".equals(assetFolder)) {
								s = assetFolder + "/" + s;
							}

							AssetFileDescriptor fd = getAssets().openFd(
									s);
							
							task.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							
							if (handler != null) {
								handler.post(new ShowItemInfoRunnable(this,
										audioItem));
							}
						}
					} else {
						StreamLoadTask task = new StreamLoadTask(
								callback);
						trackInfoTask = task;

						task.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				// Dialog 3 was shown with no pending item, so an error runnable is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable4(this));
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
		// For expandable playlists the manager's stored status is re-read: an expanded playlist is
		// expanded again and a saved one is reloaded with a one-day age limit.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio116828_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once and then cleared, so later resumes don't jump back to an old scroll
		// position.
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
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outState.putString("LastBad7Html", lastBad7Html);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog's scroll offset is read only while it is showing; otherwise the earlier value
		// in trackInfoScrollY is not saved.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View vv = trackInfoView.findViewById(R.id.scrollview);
				
				if (vv != null) {
					trackInfoScrollY = vv.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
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

	/**
	 * Each bind and each receiver is guarded by a flag or a null check, so a start after stop
	 * repeats the setup and nothing is done twice. updateNowPlaying then fills the controls from
	 * whatever service is already bound.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		LifecycleHelper.onStart(this);
		ShareHelper
				.updateActionBar(this.getSupportActionBar(), themeIndex);

		playerMode = PodcastPreferences.getDefaultPlayMode(this);
		
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			
			Intent intentAudioService = new Intent("com.brivitro.classic.audio.action.START", null,
					this, AudioService.class);
			
			intentAudioService.putExtra("com.brivitro.classic.extra.PLAYER_TYPE",
					3);
			this.bindService(intentAudioService, audioConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound) {
			cacheServiceBound = this.bindService(new Intent(this, AudioCacheService.class),
					cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (this.audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.brivitro.classic.broadcast.STATE_CHANGED");

			intentFilter
					.addAction("com.brivitro.classic.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter
					.addAction("com.brivitro.classic.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.brivitro.classic.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.brivitro.classic.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new Radio116828$AudioServiceReceiver(this);

			if (audioReceiver != null) {
				this.registerReceiver(audioReceiver, intentFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.brivitro.classic.SetRingtoneService.RINGTONE_SET");

			intentFilter.addAction("com.brivitro.classic.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Radio116828$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.brivitro.classic.Radio116828.PlaylistManager.broadcast.PLAYLIST_LOADED");

			intentFilter.addAction("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.brivitro.classic.Radio116828.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.playlistReceiver = new Radio116828$PlaylistManagerReceiver(this);

			if (playlistReceiver != null) {
				this.registerReceiver(playlistReceiver, intentFilter);
			}
		}

		this.updateNowPlaying();
	}

	/**
	 * The playlist is saved unless the manager is already saving or expanding. Unbinding happens
	 * even when the bind is still pending. Cached views are nulled so they are looked up again,
	 * and the blink is stopped with the time left visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (this.playlistExpandable) {
			if (!Radio116828_PlaylistManager.isSavingOrExpanding(this)) {
				this.savePlaylist();
			}
		}

		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}
		
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			audioCacheService = null;
		}
	
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		this.hideRefreshSpinner();
		
		progressTimer.stop();
		if (currentTimeView != null) currentTimeView.setVisibility(View.VISIBLE);
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * setAsSound passes only these three RingtoneManager types; any other value throws.
	 */
	private String getSoundTypeName(int which) {
		switch (which) {
        case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
		}
		
		throw new IllegalArgumentException("Invalid type: " + which);
	}

	private boolean hasCellRadio() {
		// Defaults to true when no TelephonyManager is available.
		boolean hasCell = true;
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

		if (tm != null) {
			hasCell = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		
		return hasCell;
	}

	/**
	 * Looked up lazily and nulled by onStop and playTrack; updateNowPlaying takes the title from
	 * the service only while this is null.
	 */
	private TextView trackTitleView;

	void setTimeText(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) this.findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}
	
	final void setTrackTitle(String text) {
		// statusText is updated even when the view is missing, so the saved state still keeps the
		// title.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * An empty playlist with the same name, source and modes becomes the manager's current
	 * playlist, and the service fills it from the resource arrays and then saves it to the JSON
	 * file. The spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
	 */
	final void expandPlaylist() {
		Intent intentExpand = new Intent("com.brivitro.classic.Radio116828.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio116828_PlaylistManager.class);

		Playlist p = new PlaylistBuilder(this).setName("Radio116828/radio_playlist_495705_504518_116828")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();

		if (p != null) {
			Radio116828_PlaylistManager.setCurrentPlaylist(p);
			
			intentExpand.putExtra(
					"com.brivitro.classic.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio116828_track_files);
			intentExpand.putExtra(
					"com.brivitro.classic.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio116828_track_titles);
			intentExpand.putExtra("com.brivitro.classic.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio116828_track_descriptions);
			intentExpand.putExtra(
					"com.brivitro.classic.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio116828_track_types);
			intentExpand.putExtra(
					"com.brivitro.classic.PlaylistManager.extra.FILENAME",
					"Radio116828_playlist.json");
			intentExpand.putExtra("com.brivitro.classic.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			this.startService(intentExpand);

			this.showRefreshSpinner();
		} else {
			Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			refreshList(getListView());
		}
	}

	/**
	 * The stored preference wins; without it the mode comes from the playlist, then the service,
	 * then defaults to SEQUENTIAL. valueOf throws if the stored name is not a PlaylistMode
	 * constant.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		String savedMode = getSharedPreferences("com.brivitro.classic.AudioActivity", 0)
				.getString("PLAYLIST_MODE", null);

		if (savedMode != null) {
			mode = PlaylistMode.valueOf(savedMode);
		}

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

	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// top is the pixel offset of the first visible row, so index 5 with top -12 is restored by
		// refreshList as setSelectionFromTop(5, -12).
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);

				if (playlist != null) {
					ed.putString("playerState",
							playlist.getPlaybackState().name());
					ed.putInt("currentTrack",
							playlist.getCurrentIndex());
				}

				ed.commit();
			}
		}
	}
	
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	private boolean hasNewHtml(String url) {
		// A null URL returns false, so onPrepareDialog posts empty stream info rather than
		// fetching.
		return url != null && !url.equals(this.lastBad7Html);
	}

	/**
	 * Adapter positions equal playlist indexes here, so the item is read from the adapter at the
	 * same index set as current. The track title view is reset so that updateNowPlaying takes the
	 * new title from the service. If the service isn't bound yet, the play intent is also used to
	 * bind it.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem audioItem = 
				(AudioItem) getListAdapter().getItem(position);

		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService
						.setAutoPlay(false);

				Intent intentPlay = new Intent(
						audioService.getPlayAction(), null, this,
						audioService.getClass());

				intentPlay.putExtra(
						"com.brivitro.classic.extra.TRACK_INDEX",
						position);

				startService(intentPlay);
				trackTitleView = null;

				if (!serviceBound) {
					bindRequested = true;
					bindService(intentPlay, audioConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	private void showToast(String text) {
		if (text != null) {
			if (text.length() > 0) {
				// A single Toast is reused, so a new message replaces the one showing instead of
				// queueing behind it.
				if (this.toast == null) {
					this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (this.toast != null) {
					toast.setText(text);
					toast.show();
				}
			}
		}
	}
	
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * With an active service the text is listening_to with its title, unless the title is the
	 * no_track string, plus the URI for a remote item. Otherwise the playlist's current item is
	 * described. An empty result falls back to naming the station.
	 */
	private Intent createShareIntent() {
		String s = "";
		
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getTrackTitle();
		
			if (title != null) {
				if (title.length() > 0) {
					if (!title.equals(this.getString(R.string.no_track))) {
						s = this.getString(R.string.listening_to, title);
					}
				}
			}
			
			AudioItem ai = audioService.getCurrentItem();
			
			if (ai != null) {
				if (ai.isRemote()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += ai.getUri();
				}
			}
			
		} else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					s = this.describeItem(playlist.getCurrentItem());
				}
			}
		}

		if (s.length() == 0) {
			s = this.getString(R.string.listening_to, ShareHelper.getStationName(this, themeIndex));
		}

		Intent intentShare = new Intent(Intent.ACTION_SEND);

		intentShare.setType("text/plain");
		intentShare.putExtra(Intent.EXTRA_TEXT, s);

		return intentShare;
	}

	/**
	 * Acts only while the service is on this playlist. A position of -1 shows "0:00", and the
	 * progress ticker is queued one second ahead while the service is playing.
	 */
	final void updateNowPlaying() {
		if (this.audioService != null) {
			if (this.isPlayingPlaylist()) {
				if (this.audioService.isActive()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}

					int position = audioService.getPosition();

					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					} else {
						setTimeText("0:00");
					}

					if (this.audioService.isPlaying()) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressTicker, 1000);
						}
					}
				} else {
					setTimeText("0:00");
				}

				this.updatePlayButtons(audioService.isPlaying());
			}
		}
	}

	final void savePlaylist() {
		Intent intentSave = new Intent(
				"com.brivitro.classic.Radio116828.PlaylistManager.action.SAVE", null, this,
				Radio116828_PlaylistManager.class);
		intentSave.putExtra("com.brivitro.classic.PlaylistManager.extra.FILENAME", "Radio116828_playlist.json");
		// The manager saves its current playlist, so this activity's playlist is set there before
		// the service starts.
		Radio116828_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intentSave);
	}
}
