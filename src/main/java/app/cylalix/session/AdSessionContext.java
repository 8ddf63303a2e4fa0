package app.cylalix.session;

import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.iab.omid.library.huawei.adsession.AdSessionContextType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import util.Validator;

/**
 * Represents ad session's context: the {@link Partner}, the OM SDK JS script content,
 * the {@link VerificationScriptResource} list, an optional content URL and custom reference data.
 * <p></p>
 *
 * Native contexts are created with {@link #createNative(Partner, String, List, String, String)}.
 */
public final class AdSessionContext {

    /**
     * The caller's list is copied into this context's own list, so later changes to it do not show
     * here. The resource objects themselves are shared.
     */
    private AdSessionContext(Partner partner, WebView webView, String scriptContent,
                             List<VerificationScriptResource> resources, @Nullable String contentURL, String customReferenceData,
                             AdSessionContextType contextType) {
        this.partner = partner;
        this.webView = webView;
        this.scriptContent = scriptContent;
        this.contextType = contextType;

        if (resources != null) {
            this.resources.addAll(resources);
            for (VerificationScriptResource resource : resources) {
                // Each resource gets a fresh random UUID key, so keys differ on every context even
                // for the same list. A resource listed twice appears twice.
                resourcesById.put(UUID.randomUUID().toString(), resource);
            }
        }

        this.contentUrl = contentURL;
        this.customReferenceData = customReferenceData;
    }

    /**
     * Creates native session context.
     *
     * @param partner             {@link app.cylalix.session.Partner}即将使用的会话
     * @param scriptContent       String with script source
     * @param verificationScripts List of {@link app.cylalix.session.VerificationScriptResource} objects with verification parameters
     * @param contentUrl          content URL, may be null
     * @param customReferenceData additional info about this session, at most 256 characters
     * @return immutable instance of {@link AdSessionContext} to be passed to {@link AdSession}
     */
    public static AdSessionContext createNative(
            Partner partner,
            String scriptContent,
            List<VerificationScriptResource> verificationScripts,
            @Nullable String contentUrl,
            String customReferenceData
    ) {

        // The content URL is not checked and may be null.
        Validator.checkNotNull(partner, "Partner is null");
        Validator.checkNotNull(scriptContent, "OM SDK JS script content is null");
        Validator.checkNotNull(verificationScripts, "VerificationScriptResources is null");
        // Null reference data is allowed. Only a non-null value is limited, to at most 256
        // characters.
        if (customReferenceData != null) {
            Validator.checkMaxLength(
                    customReferenceData,
                    256,
                    "CustomReferenceData is greater than 256 characters"
            );
        }

        // Native contexts never carry a WebView. The type is always NATIVE, which makes
        // NativeAdSession pick the native driver.
        return new AdSessionContext(
                partner,
                null,
                scriptContent,
                verificationScripts,
                contentUrl,
                customReferenceData,
                AdSessionContextType.NATIVE
        );
    }

    /**
     * Retrieves {@link Partner} object specified during creation.
     *
     * @return partner object
     */
    public Partner getPartner() {
        return partner;
    }

    /**
     * Retrieves list of verification script resources
     *
     * @return unmodifiable list of resources
     */
    public List<VerificationScriptResource> getResources() {
        // Read-only view over the live list. Callers cannot modify it through this view.
        return Collections.unmodifiableList(resources);
    }

    /**
     * Retrieves verification script if provided
     *
     * @return js script string
     */
    public String getScriptContent() {
        return scriptContent;
    }

    /**
     * Retrieves additional information embedded into ad session
     *
     * @return user-provided string with maximum length of 256 characters
     */
    public String getCustomReferenceData() {
        return customReferenceData;
    }

    /**
     * Retrieves optional content URL embedded into session
     *
     * @return user-provided URL string
     */
    @Nullable
    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Retrieves map of resources associated with this context
     *
     * @return unmodifiable map of resources
     */
    public Map<String, VerificationScriptResource> getResourceMap() {
        // Keys are the random IDs made at construction, not vendor keys.
        return Collections.unmodifiableMap(resourcesById);
    }

    /**
     * Retrieves type of session context held in this object.
     *
     * @return one of {@link com.iab.omid.library.huawei.adsession.AdSessionContextType}.
     */
    public AdSessionContextType getContextType() {
        return contextType;
    }

    /**
     * 如果提供，则检索 {@link android.webkit.WebView} .
     *
     * @return A {@link WebView} object, or null for native contexts.
     */
    public WebView getWebView() {
        return webView;
    }

    public final Partner partner;
    public final String scriptContent;
    /**
     * Filled once in the constructor. The getters hand out only read-only views, though the fields
     * themselves are public.
     */
    public final List<VerificationScriptResource> resources = new ArrayList<VerificationScriptResource>();
    public final Map<String, VerificationScriptResource> resourcesById = new HashMap<String, VerificationScriptResource>();
    public final AdSessionContextType contextType;
    @Nullable
    public final String contentUrl;
    public final WebView webView;
    public final String customReferenceData;
}
