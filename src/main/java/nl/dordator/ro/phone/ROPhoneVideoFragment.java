/*
 * Shows a loading phone video screen for the "url" argument. It fetches the "video" media behind
 * that link through ROMediaHelper, and the helper's asynchronous result picks what happens next. A
 * single video is handed to an external player with ACTION_VIEW, and the activity then finishes.
 * Zero or several videos only stop the loading indicator. A failure also stops it, and a JSON
 * parse failure additionally shows an error dialog that carries the link.
 */
package nl.dordator.ro.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;
import nl.dordator.ro.RO;
import nl.dordator.ro.base.RODialog;
import nl.dordator.ro.base.ROFragment;
import nl.dordator.ro.base.ROHelper;
import nl.dordator.ro.base.ROMediaHelper;
import nl.dordator.ro.models.MediaElement;

import org.json.JSONException;

public class ROPhoneVideoFragment extends ROFragment
{
    public final static String TAG = "ROPhoneVideoFragment";
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);        
        PMKit.log(TAG, "onCreate()");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        PMKit.log(TAG, "onCreateView()");
        
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root.
        return inflater.inflate(R.layout.main, null);
    }
    
    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        PMKit.log(TAG, "onActivityCreated()");
        
        // The indicator stays on until a result path turns it off; on phone the single-video path
        // closes the activity instead.
        showProgressBar(true);
        
        // The "url" argument is put there by ROPhoneVideoFragmentActivity.
        String link = getArguments().getString("url");        
        loadVideo(link);
    }
    
    private void loadVideo(final String link)
    {
        ROMediaHelper mediaHelper = new ROMediaHelper("video");
        // The listener is attached before loadMedia is called, so no result can arrive before it
        // is in place.
        mediaHelper.setOnHelperResultListener(new ROHelper.OnHelperResultListener()
        {
            @Override
            public void onHelperResult(Object result)
            {
                PMKit.log(TAG, "onHelperResult()");
                
                // A screen left or made anew meanwhile opens nothing.
                if (getActivity() == null)
                    return;
                
                // The result is either a list of videos or an Exception; any other type does
                // nothing.
                if (result instanceof List<?>)
                {
                    @SuppressWarnings("unchecked")
                    List<MediaElement> videos = (List<MediaElement>) result;
                    
                    // Zero or several videos go to openVideos, which only ends the loading on phone.
                    if (videos.size() == 1)
                    	openVideo(videos.get(0));
                    else
                    	openVideos(videos);
                }
                else if (result instanceof Exception)
                {
                    Exception e = (Exception) result;
                    PMKit.printStackTrace(e);
                    
                    showProgressBar(false);
                    
                    // Only JSON parse errors get a dialog, while other exceptions are just logged
                    // and the indicator is hidden.
                    if (e instanceof JSONException)
                    {
                        RODialog dialog = new RODialog(getActivity());
                        dialog.setMessage(getString(R.string.parse_error));
                        dialog.setException(e, link);
                        dialog.show();
                    }
                }
            }

            @Override
            public void onHelperException(Exception e)
            {
                // Errors reported here only log and hide the indicator, with no dialog.
                PMKit.log(TAG, "onHelperException()");
                PMKit.printStackTrace(e);
                
                showProgressBar(false);
            }
        });
        mediaHelper.loadMedia(link);
    }
    
    private void openVideo(MediaElement video)
    {
        PMKit.log(TAG, "openVideo()");
        
        // Uses the link of the video's "phone" platform entry.
        String url = video.getPlatform("phone").getMediaLink();
        
        // On a tablet nothing is opened, and the indicator is left as it is.
        if (RO.isTabletPlatform(getActivity()) == false)
        {
            PMKit.log(TAG, url);
            
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);            
            intent.setDataAndType(Uri.parse(url), "video/*");            
            startActivity(intent);
            
            // Finishing means that leaving the player goes back past this loading screen.
            getActivity().finish();
        }
    }
    
    private void openVideos(List<MediaElement> videos)
    {
    	// Video selection is not supported on phone
    	showProgressBar(false);
    }
}
