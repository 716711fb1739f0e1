/*
 * Holds the list of social links for the photo screen, loading it through SocialsApi when the
 * model is built and again on each later loadSocialLinks call.
 */
package com.app.LiveGPSTracker.app.models;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.app.LiveGPSTracker.app.socials.SocialsApi;
import com.app.LiveGPSTracker.app.socials.linkclasses.SocialLink;

import java.util.ArrayList;

public class PhotoActivityViewModel extends AndroidViewModel {

    private final Context context;
    private ArrayList<SocialLink> socialLinks;

    public PhotoActivityViewModel(@NonNull Application application) {
        super(application);
        context = application.getApplicationContext();
        loadSocialLinks();
    }

    /**
     * The first load adopts the returned list as it is. Later loads clear the existing list and
     * refill it, so anyone holding the reference sees the new contents.
     */
    public void loadSocialLinks(){
        if (socialLinks == null)
            socialLinks = SocialsApi.getSocialLinks(context);
        else{
            socialLinks.clear();
            socialLinks.addAll(SocialsApi.getSocialLinks(context));
        }

        // Guards the first-load case. There, a null from SocialsApi would otherwise leave the
        // field null, so an empty list is used instead.
        if (socialLinks == null)
            socialLinks = new ArrayList<>();
    }

    public ArrayList<SocialLink> getSocialLinks() {
        return socialLinks;
    }

    public void setSocialLinks(ArrayList<SocialLink> socialLinks) {
        this.socialLinks = socialLinks;
    }
}
