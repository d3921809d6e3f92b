/*
 * Shows a camera preview, counts down, records video with sound into a file, then hands the file's
 * path to `cordova.displayVideo`. `setCordova` must run before the view is created, because every
 * layout and view id is looked up through `cordova`. The surface listener, or `onStart` when the
 * surface already exists, calls `startPreview`. `startPreview` starts the countdown, which ticks
 * once a second on `mHandler` and then calls `startRecording`, and `startRecording` posts its own
 * stop after the given duration. `mCamera`, `mRecorder` and the pending `mHandler` callbacks are
 * shared state, and `release` clears all three on stop, on destroy and on any failure.
 */
package TorviTec;

import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class CameraFragment extends Fragment
{

    /**
     * Used for resource lookups and for `displayVideo`. It is null until `setCordova` is called,
     * so `onCreateView` would fail without it.
     */
    private TorviTec_2 cordova;
    protected final String TAG = "CameraFragment";
    /**
     * Every countdown tick and the recording's stop are posted here, so `release` can cancel all
     * of them with one call.
     */
    protected final Handler mHandler = new Handler();

    protected AutoFitTextureView mTextureView;
    protected TextView mCountdown;
    protected Camera mCamera;
    protected MediaRecorder mRecorder;
    protected String mVideoPath;
    /**
     * Degrees computed in `startPreview` (0, 90, 180 or 270). It is used both for the preview's
     * display orientation and as the recorder's orientation hint, so the saved video matches what
     * was shown.
     */
    protected int mRotation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resource ids are resolved by name at run time through `cordova`, not through a compiled
        // R class.
        return inflater.inflate(this.cordova.getIdentifier("layout", "fragment_camera"), container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        mTextureView = (AutoFitTextureView) view.findViewById(this.cordova.getIdentifier("id", "texture"));
        mCountdown = (TextView) view.findViewById(this.cordova.getIdentifier("id", "countdown"));

        // L'aperçu démarre dès que la surface est prête
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                startPreview(surface);
            }

            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            // Returning true lets the `TextureView` release the `SurfaceTexture` itself.
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    // Reprend l'aperçu au retour, la caméra ayant été libérée dans onStop
    @Override
    public void onStart() {
        super.onStart();
        // On a first start the surface is usually not ready and the listener starts the preview.
        // After `onStop` the surface can still be available, so the listener won't fire again and
        // the preview is restarted here.
        if (mTextureView.isAvailable()) {
            startPreview(mTextureView.getSurfaceTexture());
        }
    }

    @Override
    public void onStop() {
        // This cancels a countdown or a recording still in progress, so that recording never
        // reaches `displayVideo`.
        release();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // After `onStop` both fields are already null, so this only clears the handler again.
        release();
        super.onDestroy();
    }

    // On ouvre la première caméra et on affiche l'aperçu, puis le compte à rebours commence
    private void startPreview(SurfaceTexture surface) {
        try {
            mCamera = Camera.open(0);
            // L'aperçu et la vidéo suivent l'orientation de l'écran
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            // The back camera's sensor angle minus the screen rotation in degrees. Adding 360
            // keeps the result non-negative. Sensor 90 with rotation 0 gives (90 − 0 + 360) % 360
            // = 90. With rotation 3 (270°) it gives (90 − 270 + 360) % 360 = 180.
            mRotation = (info.orientation - 90 * getActivity().getWindowManager().getDefaultDisplay().getRotation() + 360) % 360;
            mCamera.setDisplayOrientation(mRotation);
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            // At 90 or 270 degrees the preview is shown sideways, so width and height swap. A
            // 640×480 preview at 90 sets a 480:640 ratio.
            if (mRotation % 180 == 0) {
                mTextureView.setAspectRatio(size.width, size.height);
            } else {
                mTextureView.setAspectRatio(size.height, size.width);
            }
            mCamera.setPreviewTexture(surface);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Impossible d'ouvrir la caméra", e);
            release();
            return;
        }
        // `Bundle.getInt` answers 0 for an absent `timer` key, which would start recording at
        // once.
        countdown(getArguments().getInt("timer"));
    }

    /**
     * Shows the remaining seconds and calls itself one second later with one less. With timer 2,
     * "2" shows now, "1" at one second, and at two seconds the text clears and recording starts.
     */
    private void countdown(final int seconds) {
        // Zero or negative values record at once.
        if (seconds <= 0) {
            mCountdown.setText("");
            startRecording();
            return;
        }
        mCountdown.setText(String.valueOf(seconds));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown(seconds - 1);
            }
        }, 1000);
    }

    // On enregistre la vidéo avec le son pendant "duration" secondes
    private void startRecording() {
        // The same path is later passed to `displayVideo`.
        mVideoPath = new File(getActivity().getFilesDir(), getArguments().getString("filename")).getAbsolutePath();
        mRecorder = new MediaRecorder();
        // The camera must be unlocked before `MediaRecorder` can take it over.
        mCamera.unlock();
        mRecorder.setCamera(mCamera);
        // `MediaRecorder` needs this order: sources, then output format, then encoders and output
        // file, and `prepare` last.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(mVideoPath);
        mRecorder.setOrientationHint(mRotation);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Impossible d'enregistrer la vidéo", e);
            release();
            return;
        }
        // The stop is posted for duration seconds, multiplied as a long. Duration 3 gives 3000 ms.
        // An absent `duration` reads as 0 and stops on the next turn of the looper.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The recorder is stopped before it is released, so the file is complete when
                // `displayVideo` opens it. `mVideoPath` is not cleared by `release`.
                mRecorder.stop();
                release();
                cordova.displayVideo(mVideoPath);
            }
        }, getArguments().getInt("duration") * 1000L);
    }

    // Arrête le compte à rebours et l'enregistrement, et libère la caméra ; un second appel ne trouve plus rien
    private void release() {
        // A null token removes every callback pending on this handler, both countdown ticks and
        // the recording stop.
        mHandler.removeCallbacksAndMessages(null);
        // The recorder is released before the camera it was given.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void setCordova(TorviTec_2 cordova) {
        this.cordova = cordova;
    }
}
