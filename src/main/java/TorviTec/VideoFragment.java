/*
 * Plays back a recorded video file and lets the user send, retake or drop it, reporting each
 * choice through the TorviTec_2 instance given by setCordova. The file path and FTP settings
 * arrive in the arguments Bundle. onViewCreated wires the player, a time label refreshed once a
 * second and the buttons, while onPause and onResume keep playback position and screen orientation
 * across interruptions. Confirming waits for a network with internet capability, uploads on a
 * background task and fires upload on success; retaking and dropping delete the file first.
 */
package TorviTec;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.synonia.manu.R;

import java.io.File;

public class VideoFragment extends Fragment
{

    /**
     * This is the plugin instance, and its own cordova field gives access to the activity.
     * setCordova must set it before onCreateView, which already reads it.
     */
    private TorviTec_2 cordova;
    protected String mVideoPath;
    protected final String TAG = "VideoFragment";
    protected Handler mTimeHandler;

    protected TextView mTiming;
    protected VideoView mVideo;
    /**
     * Playback position in milliseconds that onResume seeks to: 100 at the start and after
     * completion, otherwise wherever onPause interrupted playback.
     */
    protected Integer seek = 100;
    /**
     * Orientation constant recorded in onPause and applied again in onResume. It stays null until
     * the first pause, so the first resume requests no orientation.
     */
    protected Integer Orientation;

    protected ImageView cancelButton;

    @Override
    public void onStop() {
        // Fires cancel whenever the fragment stops, which includes being replaced in the container
        // and the activity leaving the foreground.
        this.cordova.fire("cancel");
        super.onStop();
    }

    @Override
    public void onPause()
    {
        Orientation = cordova
            .cordova
            .getActivity()
            .getWindowManager()
            .getDefaultDisplay()
            .getRotation();

        // Maps the display rotation to a fixed orientation: ROTATION_90 becomes
        // SCREEN_ORIENTATION_LANDSCAPE, while ROTATION_180 and any other value fall back to
        // portrait.
        switch (Orientation) {
            case Surface.ROTATION_0:
                Orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                Orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_270:
                Orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                Orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
        }
        Log.d(TAG, String.valueOf(Orientation));

        // The play button is found through the activity, not the fragment view, by resource name.
        ImageView playButton = (ImageView) getActivity().findViewById(
            this.cordova.getIdentifier("id", "playButton")
        );

        // Only a playing video saves its position and pauses; the play button is shown again so
        // the user can resume.
        if (mVideo.isPlaying()) {
            seek = mVideo.getCurrentPosition();
            mVideo.pause();
            playButton.setVisibility(View.VISIBLE);
        }
        super.onPause();
        
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // mVideo is set here because onViewCreated runs before the first onResume.
        mVideo.seekTo(seek);

        Log.d(TAG, String.valueOf(Orientation));
        if (Orientation != null){
            Log.d(TAG, "changeorientation");
            cordova.cordova.getActivity().setRequestedOrientation(Orientation);
        }
    }

    /**
     * Shows the same confirmation as the cancel button. OK deletes the file, returns to the camera
     * and fires retry, while Annuler only dismisses.
     */
    public void onBack() {
        AlertDialog.Builder dialogBuilder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder = new AlertDialog.Builder(cordova.cordova.getActivity(), R.style.AppCompatAlertDialogStyle);
        } else {
            dialogBuilder = new AlertDialog.Builder(cordova.cordova.getActivity());
        }
        dialogBuilder.setMessage("Votre enregistrement va être perdu");
        dialogBuilder.setTitle("Attention");
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton(
            "OK",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    (new File(mVideoPath)).delete();
                    cordova.displayCamera();
                    cordova.fire("retry");
                }
            }
        );

        dialogBuilder.setNegativeButton(
            "Annuler",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }
        );

        AlertDialog alert = dialogBuilder.create();
        alert.show();

        // The buttons are colored after show, because AlertDialog.getButton returns them only once
        // the dialog has been created.
        Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(Color.parseColor("#C27184"));

        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(Color.parseColor("#C27184"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is resolved by name through the plugin, so cordova must already be set.
        return inflater.inflate(this.cordova.getIdentifier("layout", "fragment_video"), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        final Bundle arguments = getArguments();

        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // On récupère le chemin de la vidéo
        mVideoPath = arguments.getString("video_url");

        // On initialise la timeline et les boutons
        mTimeHandler = new Handler();

        mTiming = (TextView) view.findViewById(this.cordova.getIdentifier("id", "timing"));
        mVideo = (VideoView) view.findViewById(this.cordova.getIdentifier("id", "video_player"));
        final ImageView playButton = (ImageView) view.findViewById(this.cordova.getIdentifier("id", "playButton"));
        final ImageView validateButton = (ImageView) view.findViewById(this.cordova.getIdentifier("id", "confirm"));
        cancelButton = (ImageView) view.findViewById(this.cordova.getIdentifier("id", "cancel"));

        // The player reads the local file named by video_url and starts at 100 ms, the same
        // position used after completion.
        mVideo.setVideoURI(Uri.fromFile(new File(mVideoPath)));
        mVideo.requestFocus();
        mVideo.seekTo(100);


        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of playback the player goes back to 100 ms, the saved position is
                // reset to match, and the play button reappears.
                mVideo.seekTo(100);
                seek = 100;
                playButton.setVisibility(View.VISIBLE);
            }
        });

        // Each run refreshes the label and posts itself again one second later only while playback
        // continues, so the loop ends by itself when the video pauses or ends.
        final Runnable timer = new Runnable() {
            @Override
            public void run() {
                drawCurrentTime(mVideo);
                if (mVideo.isPlaying()) {
                    mTimeHandler.postDelayed(this, 1000);
                }
            }
        };

        // On gère le bouton de lecture
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playButton.setVisibility(View.GONE);
                // The timer is posted for now and again after one second, before playback starts;
                // each posting reschedules itself while the video plays.
                mTimeHandler.postAtTime(timer, SystemClock.uptimeMillis());
                mTimeHandler.postDelayed(timer, 1000);
                mVideo.start();
            }
        });
        
        // On gère le bouton de confirmation d'envoi
        validateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The upload waits for a network with internet capability. registerNetworkCallback
                // also reports networks that are already up, so an existing connection starts it
                // right away.
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                final ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback()
                {
                    @Override
                    public void onAvailable(Network network)
                    {
                        // The order must match UploadTask: ftp_url becomes FTPUpload's host,
                        // followed by user, password, folder and the local file path.
                        new UploadTask().execute(
                            arguments.getString("ftp_url"),
                            arguments.getString("ftp_user"),
                            arguments.getString("ftp_password"),
                            arguments.getString("ftp_folder"),
                            mVideoPath
                        );
                        // Unregistering inside onAvailable limits each confirmation to one upload,
                        // even if several networks appear.
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                });
                // validate and the return to the web view happen at once, without waiting for the
                // network or the upload; back also fires cancel.
                cordova.fire("validate");
                cordova.back();
            }
        });

        // On gère le bouton d'annulation d'une vidéo
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialogBuilder = new AlertDialog.Builder(cordova.cordova.getActivity(), R.style.AppCompatAlertDialogStyle);
                } else {
                    dialogBuilder = new AlertDialog.Builder(cordova.cordova.getActivity());
                }
                dialogBuilder.setMessage("Votre enregistrement va être perdu");
                dialogBuilder.setTitle("Attention");
                dialogBuilder.setCancelable(true);
                dialogBuilder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        // OK deletes the recording, puts a new CameraFragment into the container
                        // and fires retry.
                        public void onClick(DialogInterface dialog, int which) {
                            (new File(mVideoPath)).delete();
                            cordova.displayCamera();
                            cordova.fire("retry");
                        }
                    }
                );
                dialogBuilder.setNegativeButton(
                    "Annuler",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }
                );
                AlertDialog alert = dialogBuilder.create();
                alert.show();
                
                Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(Color.parseColor("#C27184"));

                Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(Color.parseColor("#C27184"));

            }
        });
        
        // On gère le bouton de retour, qui supprime la vidéo
        ImageView restartButton = (ImageView) view.findViewById(this.cordova.getIdentifier("id", "restartIcon"));
        restartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialogBuilder = new AlertDialog.Builder(cordova.cordova.getActivity(), R.style.AppCompatAlertDialogStyle);
                } else {
                    dialogBuilder = new AlertDialog.Builder(cordova.cordova.getActivity());
                }
                dialogBuilder.setMessage("Votre enregistrement va être perdu");
                dialogBuilder.setTitle("Attention");
                dialogBuilder.setCancelable(true);
                dialogBuilder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        // OK deletes the recording and leaves the native screens through back,
                        // which fires cancel before the cancel that follows.
                        public void onClick(DialogInterface dialog, int which) {
                            (new File(mVideoPath)).delete();
                            cordova.back();
                            cordova.fire("cancel");
                        }
                    }
                );

                dialogBuilder.setNegativeButton(
                    "Annuler",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }
                );

                AlertDialog alert = dialogBuilder.create();
                alert.show();

                Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setTextColor(Color.parseColor("#C27184"));

                Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(Color.parseColor("#C27184"));
            }
        });
    }

    /**
     * Runs FTPUpload off the UI thread; its arguments are host, user, password, folder and file
     * path, in that order.
     */
    class UploadTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... args)
        {
            FTPUpload ftpUpload = new FTPUpload(args[0], args[1], args[2], args[3]);
            return ftpUpload.upload(args[4]) ? "done" : "failed";
        }

        @Override
        public void onPostExecute(String result)
        {
            // onPostExecute runs on the UI thread; only a successful upload fires upload, and a
            // failure sends no event.
            if (result.equals("done")) cordova.fire("upload");
        }
    }


    /**
     * Updates only while playing. Minutes stay at 00 and seconds are not wrapped, so 7450 ms shows
     * 00:07 and 75000 ms shows 00:75.
     */
    public void drawCurrentTime(VideoView videoView) {
        if (!videoView.isPlaying()) return;

        long position = videoView.getCurrentPosition();
        // 00:ss
        mTiming.setText(String.format("00:%02d", position / 1000));
    }

    /**
     * Must be called before the fragment is attached, since onCreateView and every listener go
     * through this instance.
     */
    public void setCordova(TorviTec_2 cordova) {
        this.cordova = cordova;
    }
}
