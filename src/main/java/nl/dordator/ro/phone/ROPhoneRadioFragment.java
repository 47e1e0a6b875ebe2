/*
 * Shows the phone radio screen and ties a SeekBar to the music stream volume, so that dragging the
 * bar sets the volume. The layout is inflated first, then onActivityCreated looks up the bar and
 * registers this fragment with its host activity. The audio manager and the bar are then shared by
 * the listener and by updateVolume. As a KeyListener, the fragment acts only on volume key-up
 * events, and it does so by copying the current stream volume back onto the bar.
 */
package nl.dordator.ro.phone;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.base.RORadioFragment;

public class ROPhoneRadioFragment extends RORadioFragment implements KeyListener
{
    public final static String TAG = "ROPhoneRadioFragment";
 
    /**
     * Both fields stay null until initSeekBar runs from onActivityCreated, and updateVolume and
     * the bar listener depend on that having happened.
     */
    private SeekBar mSeekBar;
    private AudioManager mAudioManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        PMKit.log(TAG, "onCreateView()");
        
        // The view is kept in the inherited mView as well as being returned.
        mView = inflater.inflate(R.layout.fragment_phone_radio, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // By this point the view returned from onCreateView is in the activity's hierarchy, so the
        // activity-wide findViewById in initSeekBar can reach the bar.
        initSeekBar();
        
        ((ROPhoneMediaFragmentActivity) getActivity()).setFragment(this);
    }
    
    protected void initSeekBar()
    {
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The bar's range is set to the stream's volume steps, so each progress value is exactly
        // one volume index. For example, with a maximum of 15 and a current volume of 7, the bar
        // starts at 7 of 15.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                
        mSeekBar = (SeekBar) getActivity().findViewById(R.id.SeekBarRadioPlayer);
        mSeekBar.setMax(maxVolume);
        mSeekBar.setProgress(currentVolume);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // fromUser is ignored, so a programmatic setProgress from updateVolume also writes
                // the volume, though it writes back the same value it just read. Flags of 0 show
                // no system volume panel.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });
    }
    
    private void updateVolume()
    {
        // Reads the stream volume as it is now, after a hardware key has changed it, so that the
        // bar follows volume changes made outside the bar.
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mSeekBar.setProgress(currentVolume);
    }
    
    @Override
    protected void setButtonState(boolean isPlaying) 
    {
        PMKit.log(TAG, "setButtonState()");
        
        // There is no activity once the fragment is detached, and then the button is left as it
        // is.
        if (getActivity() != null)
        {
            ImageButton button = (ImageButton) getActivity().findViewById(R.id.RadioPlayImageButton);
            
            if (isPlaying == true) 
                button.setImageResource(R.drawable.pause_phone);
            else
                button.setImageResource(R.drawable.play_phone);
        }
    }
    
    @Override
    protected void enableLoadingIndicator(boolean enable) 
    {
        PMKit.log(TAG, "enableLoadingIndicator()");
        
        if (getActivity() != null)
        {
            ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.RadioProgressBar);
    
            // A layout without the progress bar is skipped rather than failing.
            if (progressBar != null)
            {
                if (enable == true)
                    progressBar.setVisibility(View.VISIBLE);
                else
                    progressBar.setVisibility(View.GONE);
            }
        }
    }
    
    /////////////////////////////////////Methods////////////////////////////////////////////////
    
    public static ROPhoneRadioFragment newInstance(String key, int index) 
    {
        // Key and index travel as fragment arguments, so they are kept when the fragment is
        // re-created.
        PMKit.log(TAG, "newInstance()");
        
        ROPhoneRadioFragment fragment = new ROPhoneRadioFragment();

        Bundle args = new Bundle();
        args.putString("key", key);
        args.putInt("index", index);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getInputType() 
    {
        // No text input is requested.
        return InputType.TYPE_NULL;
    }

    /**
     * Returning false leaves key-down events unhandled; the bar is only resynced on key-up.
     */
    @Override
    public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) 
    {
        return false;
    }
    
    @Override
    public boolean onKeyOther(View view, Editable text, KeyEvent event) 
    {
        return false;
    }
    
    @Override
    public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) 
    {
        PMKit.log(TAG, "onKey() Seekbar");
        
        boolean handled = false;
        
        // Only the two volume keys count as handled, and every other key returns false.
        switch (event.getKeyCode())
        {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                updateVolume();
                handled = true;
                break;
        }
        
        return handled;
    }
       
    /**
     * No meta-key state is kept, so there is nothing to clear.
     */
    @Override
    public void clearMetaKeyState(View view, Editable content, int states) 
    {
    }
}
