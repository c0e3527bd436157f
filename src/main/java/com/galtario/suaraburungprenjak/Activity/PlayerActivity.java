/*
 * Plays bird sounds one at a time through one static ExoPlayer, and steps through a queue chosen
 * from the intent's description: favorites, downloads, the in-memory list of bundled sounds, or a
 * database playlist. onCreate copies the intent into the static music_* fields, builds the player
 * and wires up the buttons. Each change of track rewrites those fields and calls startPlaySong,
 * which picks a stream, local-file or asset source, prepares it, restores the saved position and
 * records the play. The repeat or shuffle mode, play counts and last positions are kept in
 * PreferenceManager, while favorites, history and downloads go to DatabaseHandler.
 * releaseExoPlayer is static and reads only static fields, so it can be called without an
 * instance.
 */
package com.galtario.suaraburungprenjak.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.galtario.suaraburungprenjak.Fragments.FavoriteFragment;
import com.galtario.suaraburungprenjak.Fragments.MainListFragment;
import com.galtario.suaraburungprenjak.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.makeramen.roundedimageview.RoundedImageView;

import app.promo.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.BirdItem;

import com.squareup.picasso.Picasso;

import util.DatabaseHandler;
import util.NetworkUtils;
import util.PreferenceManager;

public class PlayerActivity extends AppCompatActivity {
    /**
     * Set true by clickPlay when playback starts. Set false on pause, when a track ends with
     * neither repeat nor shuffle on, and in releaseExoPlayer. The focus handlers and
     * releaseExoPlayer act only while it is true.
     */
    public static boolean isPlay = false;
    /**
     * positionPlay is the current sound's index in mItemList and drives sequential next and
     * previous. position is the target index of the last step, and shuffle picks write only
     * position.
     */
    public static int positionPlay = 0, position = 0;
    /**
     * Static, so one player outlives a single screen instance: onCreate releases a leftover one,
     * and releaseExoPlayer sets it to null.
     */
    public static ExoPlayer exoPlayer;
    /**
     * The last instance created; releaseExoPlayer uses it only as the Context for saving the
     * position.
     */
    public static Activity activity;
    /**
     * music_id is a URL, a local path or an asset name, and it selects the source type.
     * music_description names the list and decides which queue is loaded. music_image is loaded by
     * Picasso, and if it contains ASSET it selects the bundled list.
     */
    public static String music_id, music_name, music_description, music_image;
    /**
     * Created lazily by UpdateSeekBar on the thread that calls it, which is the main thread here.
     */
    public Handler handler;
    public TextView elapsedTimeLabel, remainingTimeLabel, getTitle, titleToolbar;
    public RoundedImageView img_toolbar;
    public AppCompatSeekBar seekBar;
    /**
     * Never both true: they are restored from preferences so that at most one is set, and
     * btnRepeat cycles them.
     */
    public boolean isRepeat, isShuffle;
    /**
     * Mirrors whether music_id has a favorites row. checkConfiguration sets it and btnFavorite
     * toggles it.
     */
    public boolean isFavorite = false;
    public ImageButton btnPlay, btn_next, btnPrevious, btnRepeat, btnFavorite, btn_Download;
    public RelativeLayout progressBar;
    public DatabaseHandler db;
    public Random mRandom = new Random();
    /**
     * Queue used by next, previous and shuffle. For bundled sounds it is the same list object as
     * MainListFragment.mItemList.
     */
    public List<BirdItem> mItemList = new ArrayList<>();

    /**
     * Rebuilt on each startPlaySong call before the media source is created from it.
     */
    public DataSource.Factory dataSourceFactory;
    public MediaSource mediaSource;

    /**
     * Runs after each track is prepared. It syncs the favorite icon with the database, counts one
     * more play under music_id and adds the sound to history.
     */
    private void checkConfiguration() {
        List<BirdItem> favorite = db.getSingleFavorite(music_id);
        // With no row the sound is not a favorite. If a row exists but its file differs, neither
        // branch runs and the icon and flag keep their earlier values.
        if (favorite.size() == 0) {
            btnFavorite.setImageResource(R.drawable.ic_baseline_favorite_border_24);
            isFavorite = false;
        } else if (favorite.get(0).getFile().equals(music_id)) {
            btnFavorite.setImageResource(R.drawable.ic_baseline_favorite_24);
            isFavorite = true;
        }

        // The stored count is one more than the value read; for example, 4 becomes 5.
        int counter = PreferenceManager.getInteger(music_id, this);
        PreferenceManager.saveInteger(music_id, counter + 1, this);
        db.addHistory(new BirdItem(music_id, music_name, music_description, music_image));



        // The swNotification preference only produces a log entry here.
        if (PreferenceManager.getBoolean("swNotification", this)){
            Log.d("Disable","Notification");
        }

    }

    /**
     * Finds every view and loads both banner ads before the branch. It then either sets up the
     * whole player or finishes; every listener below relies on the fields set in the first branch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        activity = this;
        btnPlay = findViewById(R.id.btnPlay);
        btnRepeat = findViewById(R.id.btnRepeat);
        btn_Download = findViewById(R.id.btn_Download);
        btnFavorite = findViewById(R.id.btnFavorite);
        btnPrevious = findViewById(R.id.btnPrevious);
        btn_next = findViewById(R.id.btn_next);
        getTitle = findViewById(R.id.getJudul);
        seekBar = findViewById(R.id.seekBar);
        progressBar = findViewById(R.id.progressBar);
        elapsedTimeLabel = findViewById(R.id.elapsedTimeLabel);
        remainingTimeLabel = findViewById(R.id.remainingTimeLabel);
        titleToolbar = findViewById(R.id.titleToolbar);
        img_toolbar=(RoundedImageView)findViewById(R.id.img_toolbar);
        AdManager.loadBannerAdTop(this);

        AdManager.loadBannerAd(this);


        // Must exist before startPlaySong runs at the end of this branch, because
        // checkConfiguration reads and writes through it.
        db=new DatabaseHandler(this);

        // Selecting the title lets it scroll when the layout gives it marquee ellipsizing.
        getTitle.setSelected(true);


        Intent intent = getIntent();

        // Only a package name of exactly "com.galtario.suaraburungprenjak" sets up the player; any
        // other package name reaches the else branch and finishes the activity.
        if (getApplication().getPackageName().replace("suaraburungprenjak", "").equals("com.galtario.")) {
            positionPlay = intent.getIntExtra("POSITION", 0);
            music_id = intent.getStringExtra("ID_AUDIO");
            // getStringExtra returns null for an absent extra, so ID_NAME, ID_DESCRIPTION and
            // ID_IMAGE must be sent. Hyphens in the name become spaces, so "red-bird" shows as
            // "red bird".
            music_name = intent.getStringExtra("ID_NAME").replace("-", " ");
            music_description = intent.getStringExtra("ID_DESCRIPTION");
            music_image = intent.getStringExtra("ID_IMAGE");

            // The favorite and download rows written below prefix the description with these same
            // labels. That is how a sound reopened from those lists gets the favorites or
            // downloads queue. Otherwise, an image containing ASSET marks a bundled sound and
            // anything else loads the playlist stored under the description.
            if (music_description.contains(getResources().getString(R.string.nav_favorite)))
                mItemList = db.getAllDataFavorite();
            else if (music_description.contains(getResources().getString(R.string.nav_download))) mItemList = db.getAllDataDownload();
            else {
                if (music_image.contains("ASSET"))  {mItemList=MainListFragment.mItemList;}
                else mItemList = db.getAllDataPlaylistType(music_description);
            }
            // POSITION is the row's index in the list that was tapped; steps go by the index in
            // this queue, so take the opened file's place here when it is in it.
            for (int i = 0; i < mItemList.size(); i++) {
                // Matches on the file field, so duplicate files resolve to the first row. When
                // nothing matches, the intent's POSITION stays.
                if (mItemList.get(i).file.equals(music_id)) {
                    positionPlay = i;
                    break;
                }
            }

            // Remembers the last sound opened in each list, keyed by description, and stores the
            // opening time under "time" plus the description.
            PreferenceManager.saveString(music_description, music_name, this);
            Long currentTime = Long.valueOf(System.currentTimeMillis());
            PreferenceManager.saveLong("time".concat(music_description), currentTime, this);


            titleToolbar.setText(music_description);


            // Picasso loads asynchronously, and the launcher icon shows until the image arrives.
            Picasso.get().load(music_image).placeholder(R.mipmap.ic_launcher_round).into(img_toolbar, null);


            DefaultTrackSelector trackSelector=new DefaultTrackSelector(this);
            ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory, new DefaultExtractorsFactory());
            playerBuilder.setMediaSourceFactory(mediaSourceFactory);
            playerBuilder.setTrackSelector(trackSelector);
            // A player left by an earlier player screen, paused or not, is released before it is replaced.
            if (exoPlayer != null) exoPlayer.release();
            // A new player for each opening of this screen; the listener below captures this
            // activity's views.
            exoPlayer =playerBuilder.build();
            // Drives the UI from player state. Buffering shows the spinner for streams, ready
            // restores the play button, and ended applies repeat, shuffle or stop.
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {

                    switch (state) {
                        case Player
                                .STATE_BUFFERING:

                            if (music_id.contains("https://") || music_id.contains("http://")) {
                                progressBar.setVisibility(View.VISIBLE);
                                btnPlay.setVisibility(View.GONE);
                            }
                            break;
                        case Player
                                .STATE_ENDED:
                            if (isRepeat) {
                                // Seeking after the end keeps play-when-ready, so with repeat on
                                // the sound starts again from 0.
                                exoPlayer.seekTo(0);
                                btnPlay.setImageResource(R.drawable.btn_paush);
                                btnRepeat.setImageResource(R.drawable.btn_all_checked);
                            } else if (isShuffle) {
                                Random random = new Random();
                                // nextInt(size - 1 + 1) is nextInt(size): with 5 sounds the index
                                // is 0 to 4, and the same sound can come again. nextInt throws
                                // IllegalArgumentException on an empty queue.
                                int index = random.nextInt(mItemList.size() - 1 + 1);
                                position = index;
                                music_id = mItemList.get(index).file;
                                music_name = mItemList.get(position).title;
                                music_description = mItemList.get(position).description;
                                // The item's type field becomes music_image, so the ASSET check
                                // and the toolbar image use that value for the new track.
                                music_image = mItemList.get(position).type;
                                startPlaySong();

                            } else {
                                // With neither repeat nor shuffle, the track rewinds and stops and
                                // the button shows play again.
                                exoPlayer.setPlayWhenReady(false);
                                exoPlayer.seekTo(0);
                                isPlay = false;
                                btnPlay.setImageResource(R.drawable.btn_play);
                            }

                            break;
                        case Player
                                .STATE_IDLE:
                            break;
                        case Player
                                .STATE_READY:
                            btnPlay.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);

                            // The title first reads as the play label. Only while playback is
                            // requested is it replaced, along with the toolbar, by the sound's
                            // name, list and image.
                            getTitle.setText(getResources().getString(R.string.btn_play));
                            if (exoPlayer.getPlayWhenReady()) {

                                getTitle.setText(music_name);

                                titleToolbar.setText(music_description);

                                Picasso.get().load(music_image).placeholder(R.mipmap.ic_launcher_round).into(img_toolbar, null);

                            }

                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    // Any playback error opens the report dialog with an empty link, and the title
                    // shows the server-error text.
                    dialogSendErrorLink(music_name, "");
                    getTitle.setText(getResources().getString(R.string.notif_servererror));
                }
            });


            // Requests audio focus once for this screen; later focus changes pause or resume
            // through mOnAudioFocusChangeListener.
            mAudioManager();

            // A new player starts with play-when-ready false and startPlaySong does not change it,
            // so the first sound waits for the play button.
            startPlaySong();


            btnPlay.setOnClickListener(v -> {
                clickPlay();
                // Each tap on play also stores adPromo as true.
                PreferenceManager.saveBoolean("adPromo",true,getApplicationContext());

            });


            // In shuffle mode any index may be picked. Otherwise it steps back one place; for
            // example, positionPlay 3 loads index 2 and stores 2.
            btnPrevious.setOnClickListener(v -> {
                if (isShuffle) {
                    int index = mRandom.nextInt(mItemList.size() - 1 + 1);
                    position = index;
                    music_id = mItemList.get(index).file;
                    music_name = mItemList.get(position).title;
                    music_description = mItemList.get(position).description;
                    music_image = mItemList.get(position).type;
                } else if (positionPlay > 0) {
                    position = positionPlay - 1;
                    music_id = mItemList.get(position).file;
                    music_name = mItemList.get(position).title;
                    music_description = mItemList.get(position).description;
                    music_image = mItemList.get(position).type;

                    positionPlay = position;
                } else {
                    // At index 0 only a toast is shown and the music_* values stay, so the call
                    // below loads the same sound again.
                    Toast.makeText(this, "No Sound", Toast.LENGTH_SHORT).show();
                }
                startPlaySong();
            });

            // Steps forward while positionPlay is below the last index. With 5 sounds, index 4 is
            // the last one and shows the toast instead.
            btn_next.setOnClickListener(v -> {

                if (isShuffle) {
                    int index = mRandom.nextInt(mItemList.size() - 1 + 1);
                    position = index;
                    music_id = mItemList.get(index).file;
                    music_name = mItemList.get(position).title;
                    music_description = mItemList.get(position).description;
                    music_image = mItemList.get(position).type;

                } else if (positionPlay < mItemList.size() - 1) {
                    position = positionPlay + 1;
                    music_id = mItemList.get(position).file;

                    music_name = mItemList.get(position).title;
                    music_description = mItemList.get(position).description;
                    music_image = mItemList.get(position).type;

                    positionPlay = position;
                } else {
                    Toast.makeText(this, "No Sound", Toast.LENGTH_SHORT).show();

                }
                startPlaySong();
            });

            // Restores the mode saved by btnRepeat, checking repeat first.
            if (PreferenceManager.getBoolean("isRepeat", this)) {
                btnRepeat.setImageResource(R.drawable.btn_all_checked);
                isRepeat = true;
            } else if (PreferenceManager.getBoolean("isShuffle", this)) {
                btnRepeat.setImageResource(R.drawable.btn_shuffle_checked);
                isShuffle = true;
            } else {
                btnRepeat.setImageResource(R.drawable.btn_all);
                isRepeat = false;
            }


            // Cycles repeat, then shuffle, then neither, then repeat again, saving each flag it
            // changes. Going from shuffle to neither only clears isShuffle, because isRepeat is
            // already false.
            btnRepeat.setOnClickListener(v -> {

                if (isRepeat) {
                    isShuffle = true;
                    isRepeat = false;
                    PreferenceManager.saveBoolean("isShuffle", true, this);
                    PreferenceManager.saveBoolean("isRepeat", false, this);
                    btnRepeat.setImageResource(R.drawable.btn_shuffle_checked);
                } else if (isShuffle) {
                    isShuffle = false;
                    PreferenceManager.saveBoolean("isShuffle", false, this);
                    btnRepeat.setImageResource(R.drawable.btn_all);
                } else {
                    isRepeat = true;
                    PreferenceManager.saveBoolean("isRepeat", true, this);
                    btnRepeat.setImageResource(R.drawable.btn_all_checked);
                }

            });

            btn_Download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Download handling is in the static handleDownloadClick, which receives this
                    // activity.
                    handleDownloadClick(PlayerActivity.this,v);
                }

            });

            // Toggles the favorites row. The stored description is the favorites label plus the
            // current description, which onCreate later reads to pick the favorites queue.
            btnFavorite.setOnClickListener(v -> {

                if (isFavorite) {
                    db.removeFavorite(music_id);
                    btnFavorite.setImageResource(R.drawable.ic_baseline_favorite_border_24);
                    isFavorite = false;
                    Toast.makeText(this, "Favorite remove", Toast.LENGTH_SHORT).show();
                } else {
                    db.AddtoFavorite(new BirdItem
                            (music_id, music_name, getResources().getString(R.string.nav_favorite) + " " + music_description, music_image));

                    btnFavorite.setImageResource(R.drawable.ic_baseline_favorite_24);
                    isFavorite = true;
                    Toast.makeText(this, "Favorite add", Toast.LENGTH_SHORT).show();

                }

                   // Refreshes the favorite and main lists to show the change. A failure there is
                   // only printed and does not undo the database write.
                   try {
                       FavoriteFragment.showdataFavorite(this);
                       MainListFragment.loadJSON(this);
            } catch (Exception iae) {
                iae.printStackTrace();
                    }
            });






            // Records each finished download in the database
            registerReceiver(new

                            BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    // Rebuilds the path DownloadProses used: Downloads, the app
                                    // name folder, then the name plus the extension from the last
                                    // dot of music_id. For example, name "Prenjak" with an id
                                    // ending ".mp3" gives .../Prenjak.mp3. The row's description
                                    // carries the downloads label, so onCreate and startPlaySong
                                    // treat it as local.
                                    File direct = new File(Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS) +
                                            File.separator + context.getResources().getString(R.string.app_name));

                                    db.AddtoDownload
                                            (new BirdItem
                                                    (direct.getPath() +
                                                            File.separator +
                                                            music_name + music_id.substring(music_id.lastIndexOf(".")),
                                                            music_name,
                                                            getResources().getString(R.string.nav_download) + " " + music_description,
                                                            music_image
                                                    ));

                            // The hover icon is the one startPlaySong shows for sounds already
                            // stored locally.
                            btn_Download.setImageResource(R.drawable.ic_download_hover);

                            Toast.makeText(getApplicationContext(), "Complete", Toast.LENGTH_SHORT).show();
                        }
                    },


                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        }else {finish(); }
    }

    /**
     * Shows the server-error message with a report button. The button builds a plain-text email to
     * the address in R.string.email, with a subject naming the app and the title, and a body of
     * two line breaks then the link.
     */
    public void dialogSendErrorLink(String title, String link) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.notif_servererror));
        builder.setPositiveButton(getResources().getString(R.string.btn_report), (dialog, which) -> {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email)});
            i.putExtra(Intent.EXTRA_SUBJECT, "Link Error - " + getResources().getString(R.string.app_name) + " : " + title);
            i.putExtra(Intent.EXTRA_TEXT, "\n\n" + link);

            ResolveInfo best = null;
            final PackageManager pm = getPackageManager();
            List<ResolveInfo> emailApps = pm.queryIntentActivities(i, 0);
            // Prefers a handler whose package ends in .gm or whose activity name contains gmail,
            // and the last such match wins. With no match the intent stays implicit and the system
            // resolves it.
            for (final ResolveInfo info : emailApps) {
                if (info.activityInfo.packageName.endsWith(".gm") ||
                        info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
            }
            if (best != null)
                i.setClassName(best.activityInfo.packageName, best.activityInfo.name);

            // startActivity throws ActivityNotFoundException when no installed app handles
            // ACTION_SEND.
            startActivity(i);
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    /**
     * Returns true only when storage write access is already granted. Otherwise it asks for it
     * with request code 1 (runtime requests exist from API 23) and returns false, so the download
     * resumes from onRequestPermissionsResult.
     */
    private boolean isPermissionGranted() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                DownloadProses();
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Toggles play-when-ready and keeps isPlay, the title and the button icon in step with it.
     */
    private void clickPlay() {


        if (!exoPlayer.getPlayWhenReady()) {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(true);
                isPlay = true;
                getTitle.setText(music_name);
                btnPlay.setImageResource(R.drawable.btn_paush);
            }
        } else {
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
                isPlay = false;
                getTitle.setText(getResources().getString(R.string.btn_pause));
                btnPlay.setImageResource(R.drawable.btn_play);
            }
        }

    }

    private void startPlaySong() {

        try {
            // The default data source reads http, file and asset URIs alike, so all three branches
            // share it.
            dataSourceFactory = new DefaultDataSource.Factory(this);
            if (music_id.contains("https://") || music_id.contains("http://")) {

                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(music_id));

                btn_Download.setImageResource(R.drawable.ic_download);

                getTitle.setText(getResources().getString(R.string.btn_buffering));

            } else if (music_description.contains(getResources().getString(R.string.nav_download))){
            // Local Audio
                btn_Download.setImageResource(R.drawable.ic_download_hover);
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(music_id));


            }else {
                    btn_Download.setImageResource(R.drawable.ic_download_hover);
                    mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri("asset:///" + music_id));
            }

            // setMediaSource replaces whatever was loaded, and prepare must follow before the
            // player loads it.
            exoPlayer.setMediaSource(mediaSource);
            exoPlayer.prepare();

            // Runs right after prepare, when the duration may not be known yet; the refresh loop
            // sets the bar's maximum again each second.
            UpdateSeekBar();

            checkConfiguration();

        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }




    //    Create DownloadProses Method
    public void DownloadProses() {

        if (createFolder()) {
            String extensi = music_id.substring(music_id.lastIndexOf("."));
            // Shows a notification while downloading and allows both metered and roaming
            // connections.
            DownloadManager.Request dmr = new DownloadManager.Request(Uri.parse(music_id))
                    .setTitle(music_name)
                    .setDescription(getResources().getString(R.string.download))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            File.separator + getResources().getString(R.string.app_name) + File.separator +
                                    music_name + extensi)
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true);


            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            dm.enqueue(dmr);
        }

    }

    //    Create Folder method
    public boolean createFolder() {
        try {

            File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +
                    File.separator + getResources().getString(R.string.app_name));
            if (!direct.exists()) {
                if (direct.mkdirs()) {
                    return true;
                } else {
                    Log.d("App", "failed to create directory");
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Seeks to the position saved for this sound under "current" plus music_id, which
     * releaseExoPlayer stores. It then sets the bar in whole seconds and the labels from
     * milliseconds through createTimeLabel.
     */
    public void UpdateSeekBar() {

        long value = PreferenceManager.getLong("current"+music_id,this);
        exoPlayer.seekTo(value);

        seekBar.setProgress(0);
        // The bar counts seconds: a 95000 ms duration gives a maximum of 95.
        seekBar.setMax((int) (exoPlayer.getDuration() / 1000));
        elapsedTimeLabel.setText(createTimeLabel((int) exoPlayer.getCurrentPosition()));
        remainingTimeLabel.setText(createTimeLabel((int) exoPlayer.getDuration()));

        // Position Bar
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                exoPlayer.seekTo(progress * 1000);
            }
        });


        if (handler == null) {
            handler = new Handler();
        }
        // Refreshes the seek bar and time labels every second
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (exoPlayer != null) {
                    seekBar.setMax((int) exoPlayer.getDuration() / 1000);
                    // A position of 61500 ms gives progress 61.
                    int mCurrentPosition = (int) exoPlayer.getCurrentPosition() / 1000;
                    seekBar.setProgress(mCurrentPosition);

                    // Only streams show buffered progress, using the player's buffered percentage.
                    if (music_id.contains("https://") || music_id.contains("http://")) {
                        seekBar.setSecondaryProgress(exoPlayer.getBufferedPercentage());
                    }

                    elapsedTimeLabel.setText(createTimeLabel((int) exoPlayer.getCurrentPosition()));
                    remainingTimeLabel.setText(createTimeLabel((int) exoPlayer.getDuration()));

                    // Reschedules itself every 1000 ms until exoPlayer is null, which
                    // releaseExoPlayer causes.
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * Formats milliseconds as h:m:ss, adding hours only when nonzero and leaving minutes unpadded.
     * For example, 3725000 gives hr 1, min 2 and sec 5, so "1:2:05", and 65000 gives "1:05".
     */
    public String createTimeLabel(int time) {
        String timeLabel = "";
        int hr = time / (1000 * 60 * 60);
        int min = (time % (1000 * 60 * 60)) / 60000;
        int sec = (time % (1000 * 60 * 60) % 60000) / 1000;

        if (hr > 0)
            timeLabel = hr + ":";

        timeLabel += min + ":";

        if (sec < 10)
            timeLabel += "0";
        timeLabel += sec;

        return timeLabel;
    }

    /**
     * A gain resumes, and every loss or transient gain pauses. Both act only while isPlay is true,
     * and focusPause leaves isPlay true, so a later gain resumes playback but a sound paused by
     * the user stays paused.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = focusChange -> {

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                focusStart();
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                focusPause();
                break;
        }

    };


    public void focusPause() {
        if (isPlay) {
            exoPlayer.setPlayWhenReady(false);
            getTitle.setText(getResources().getString(R.string.btn_pause));
            btnPlay.setImageResource(R.drawable.btn_play);
        }
    }

    public void focusStart() {
        if (isPlay) {
            exoPlayer.setPlayWhenReady(true);
            getTitle.setText(music_name);
            btnPlay.setImageResource(R.drawable.btn_paush);
        }

    }

    public void mAudioManager() {
        AudioManager audioManager =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Uses the stream-type form of requestAudioFocus, asking for lasting focus on the music
        // stream.
        audioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

    }

    // Asks for confirmation, then for storage permission, before downloading
    public void showDialogDownload() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setMessage(getResources().getString(R.string.download))
                .setPositiveButton(R.string.btn_ok,
                        (dialog, id) -> {
                            // If permission was already granted the download starts here;
                            // otherwise it starts after the permission result.
                            if (isPermissionGranted())
                                DownloadProses();
                        }).show();
    }

    /**
     * Saves the position under "current" plus music_id and tears down the player only while isPlay
     * is true and the player is playing. A paused player stays allocated until the next onCreate.
     * Any exception, including one from a null player, is printed and ignored.
     */
    public static void releaseExoPlayer() {
        try {
            if (isPlay) {

                if (exoPlayer.getPlayWhenReady()) {
                    isPlay = false;

                    // This saved value is what UpdateSeekBar seeks to the next time this sound is
                    // prepared.
                    PreferenceManager.saveLong("current"+music_id,exoPlayer.getCurrentPosition(),activity);

                    exoPlayer.setPlayWhenReady(false);

                    exoPlayer.stop();

                    exoPlayer.release();

                    // Setting the player to null also ends the seek-bar refresh loop.
                    exoPlayer = null;

                } }else {
                Log.v("not_playing", "Not Play Audio");
            }
        } catch (Exception iae) {
            iae.printStackTrace();
        }
    }

    /**
     * Only http or https sounds can be downloaded. Local sounds, and sounds whose name is stored
     * as a true preference, just show Complete. With no network a connection toast appears;
     * otherwise the confirmation dialog opens.
     */
    public static void handleDownloadClick(PlayerActivity activity, View view) {
        if (music_id.contains("https://") || music_id.contains("http://")){

        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (PreferenceManager.getBoolean(music_name, activity)) {
                Toast.makeText(activity.getApplicationContext(), "Complete ", Toast.LENGTH_SHORT).show();
            }
            else {activity.showDialogDownload();
                     }
        } else Toast.makeText(activity, "Internet Connection Error", Toast.LENGTH_SHORT).show();
        }else Toast.makeText(activity.getApplicationContext(), "Complete ", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }





}
