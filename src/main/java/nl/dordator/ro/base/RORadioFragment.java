/*
 * Base class for radio screens, driving a playback service that the host activity supplies through
 * RORadioServiceActivity. onActivityCreated reads a key and an index from the arguments, and
 * setRadio looks up the MediaElement for the key. setRadio then points the service at the index
 * with a new state listener, and either syncs the button with playback already running or starts
 * the stream. It finishes by loading an image that fits the platform and orientation. The play
 * button toggles between start and stop based on the service state. Subclasses supply the view in
 * mView and draw the button and loading states through the two abstract methods.
 */
package nl.dordator.ro.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import nl.dordator.pmkit.PMKit;
import nl.dordator.pmkit.PMKitRadioService;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.models.MediaElement;

public abstract class RORadioFragment extends ROFragment
{
    public static final String TAG = "RORadioFragment";

    /**
     * Never assigned here. Subclasses must set it before onActivityCreated, because loadImage
     * finds the image view through it.
     */
    protected View mView;
    /**
     * Holds the platform entries that give the stream URL and the images.
     */
    private MediaElement mElement;
    private ROImageHelper mImageHelper;
    /**
     * The listener last added by prepare. Each call to prepare replaces it, and onDestroyView
     * removes it from the service.
     */
    private PMKitRadioService.OnStateChangedListener mStateListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        PMKit.log(TAG, "onCreate()");

        if (mImageHelper == null)
        {
            mImageHelper = ROImageHelper.getInstance();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        PMKit.log(TAG, "onActivityCreated()");

        // Without arguments, key stays null and index stays -1. With arguments that lack "index",
        // getInt returns 0.
        String key = null;
        if (getArguments() != null)
        {
            key = getArguments().getString("key");
        }

        int index = -1;
        if (getArguments() != null)
        {
            index = getArguments().getInt("index");
        }
        setRadio(key, index);

        setButton();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        PMKit.log(TAG, "onConfigurationChanged()");

        // Passes the new configuration so the orientation is read from it, not from the resources.
        loadImage(newConfig);
    }

    @Override
    public void onDestroyView()
    {
        // The state listener added with this view goes with it.
        RORadioService radioService = ((RORadioServiceActivity) getActivity()).getRadioService();
        if (radioService != null)
        {
            radioService.removeStateListener(mStateListener);
        }

        super.onDestroyView();
    }

    private void setButton()
    {
        // A layout without this button gets no toggle.
        ImageButton button = (ImageButton) getActivity().findViewById(R.id.RadioPlayImageButton);

        if (button != null)
        {
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    PMKit.log(TAG, "onClick()");

                    RORadioService radioService = ((RORadioServiceActivity) getActivity()).getRadioService();
                    if (radioService != null)
                    {
                        // STATE_STARTED counts as playing, so a tap stops; any other state restarts the
                        // stream.
                        switch(radioService.getState())
                        {
                            case PMKitRadioService.STATE_STARTED:
                                stop();
                                break;
                            default:
                                start();
                        }
                    }
                }
            });
        }
    }

    private void setRadio(String key, int index)
    {
        PMKit.log(TAG, "setRadio()");

        mElement = (MediaElement) RODataHelper.getInstance().get(key);

        // The cast requires the host activity to implement RORadioServiceActivity. The same holds
        // in every method here that fetches the service.
        RORadioService radioService = ((RORadioServiceActivity) getActivity()).getRadioService();
        // If the service is already playing this index, playback continues and only the button is
        // synced. Otherwise the stream restarts. Either way a state listener is added. Until the
        // host has bound the service, neither happens.
        if (radioService != null && radioService.getState() == PMKitRadioService.STATE_STARTED && index == radioService.getIndex())
        {
            prepare(index);
            setButtonState(true);
        }
        else
        {
            prepare(index);
            start();
        }

        loadImage(null);
    }

    /**
     * Returns "phone" or "tablet", the key used to pick the element's platform entry.
     */
    private String getPlatform()
    {
        String platform = "phone";
        if (RO.isTabletPlatform(getActivity()))
        {
            platform = "tablet";
        }

        return platform;
    }

    /**
     * A configuration is passed from onConfigurationChanged; null means read the current one. The
     * image is cleared first so the previous picture does not stay visible while fetching. Without
     * an element (a restored fragment finds its key already read) or a platform entry the view is
     * left unchanged.
     */
    private void loadImage(Configuration configuration)
    {
        PMKit.log(TAG, "loadImage()");

        String platform = getPlatform();
        if (mElement != null && mElement.getPlatform(platform) != null)
        {
            ImageView imageView = (ImageView) mView.findViewById(R.id.RadioPlayerImageView);
            imageView.setImageResource(android.R.color.transparent);

            if (configuration == null)
            {
                configuration = getActivity().getResources().getConfiguration();
            }

            int orientation = configuration.orientation;
            String url;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                url = mElement.getPlatform(platform).getImageLinkLandscape();
            }
            else
            {
                url = mElement.getPlatform(platform).getImageLinkPortrait();
            }

            if (url != null)
            {
                mImageHelper.fetchImageOnThread(getActivity(), url,  imageView, ImageView.ScaleType.FIT_CENTER);
            }
            else
            {
                imageView.setImageResource(R.drawable.bg_radioplayer);
            }
        }
    }

    /**
     * Points the service at the index and registers a fresh state listener. If the service is not
     * bound yet, nothing happens and no listener is added.
     */
    private void prepare(int index)
    {
        PMKit.log(TAG, "prepare()");

        final RORadioService radioService = ((RORadioServiceActivity) getActivity()).getRadioService();

        if (radioService != null)
        {
            radioService.setIndex(index);
            mStateListener = new PMKitRadioService.OnStateChangedListener()
            {
                @Override
                public void onChangedState(int state)
                {
                    // Only STATE_STARTED shows the playing button. STATE_PREPARED starts playback once
                    // preparation finishes, and STATE_ERROR also hides the loading indicator.
                    switch (state)
                    {
                        case PMKitRadioService.STATE_STOPPED:
                            setButtonState(false);
                            break;
                        case PMKitRadioService.STATE_STARTED:
                            setButtonState(true);
                            break;
                        case PMKitRadioService.STATE_PAUSED:
                            setButtonState(false);
                            break;
                        case PMKitRadioService.STATE_PREPARED:
                            // prepared: start playback
                            enableLoadingIndicator(false);
                            radioService.start();
                            break;
                        case PMKitRadioService.STATE_COMPLETED:
                            setButtonState(false);
                            break;
                        case PMKitRadioService.STATE_ERROR:
                            setButtonState(false);
                            enableLoadingIndicator(false);
                            break;
                    }
                }
            };
            radioService.addStateListener(mStateListener);
        }
    }

    private void start()
    {
        PMKit.log(TAG, "start()");

        try
        {
            RORadioService radioService = ((RORadioServiceActivity) getActivity()).getRadioService();
            // The stream URL comes from this device's platform entry.
            String url = mElement.getPlatform(getPlatform()).getMediaLink();
            PMKit.log(TAG, "url: " + url);

            if (radioService != null && url != null)
            {
                // Reset comes before setDataSource so a reused player accepts the new source.
                // prepareAsync returns at once, and playback begins when STATE_PREPARED arrives. Any
                // exception is logged and swallowed.
                radioService.reset();
                radioService.setDataSource(url);
                radioService.prepareAsync();
                // The button shows playing before preparation finishes. The loading indicator
                // stays on until the listener sees STATE_PREPARED or STATE_ERROR.
                setButtonState(true);
                enableLoadingIndicator(true);
            }
        }
        catch (Exception e)
        {
            PMKit.printStackTrace(e);
        }
    }

    /**
     * Stops the service and resets it, so that the next start begins from a reset player. The
     * button and indicator are updated even when no service is bound.
     */
    private void stop()
    {
        PMKit.log(TAG, "stop()");

        RORadioService radioService = ((RORadioServiceActivity) getActivity()).getRadioService();

        if (radioService != null)
        {
            radioService.stop();
            radioService.reset();
        }

        setButtonState(false);
        enableLoadingIndicator(false);
    }

    /**
     * Called from start, stop and the state listener. Subclasses show or hide their own loading
     * indicator here.
     */
    protected abstract void enableLoadingIndicator(boolean enable);
    /**
     * Receives true for playing and false otherwise, both from user taps and from service state
     * changes.
     */
    protected abstract void setButtonState(boolean playing);
}
