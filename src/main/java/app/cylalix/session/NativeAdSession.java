/*
 * Implements every AdSession created by createSession. The constructor picks a publisher driver
 * from the context type, registers the session with SessionTracker and passes the configuration to
 * the publisher. A session moves from created to started (start) to finished (finish). Once
 * finished, the obstruction and ad-view methods return silently, sendError throws, and the
 * publisher is set to null. Impression and loaded events may each be sent once. The loaded flag is
 * shared by sendLoaded and sendVastProperties.
 */
package app.cylalix.session;

import app.cylalix.activation.DisplayDensityProvider;
import internal.FriendlyObstruction;
import internal.SessionTracker;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iab.omid.library.huawei.adsession.AdSessionContextType;
import com.iab.omid.library.huawei.adsession.ErrorType;
import com.iab.omid.library.huawei.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.huawei.publisher.AdSessionStatePublisher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import publisher.HtmlAdSessionDriver;
import publisher.NativeAdSessionDriver;

import util.Validator;

import reference.ViewReference;

import org.json.JSONObject;

public class NativeAdSession extends AdSession {

    //variables
    public final String sessionId;
    /**
     * Never null after construction, because the constructor wraps a null view. getAdView and
     * finish therefore use it without a null check.
     */
    public ViewReference viewReference;
    public AdSessionStatePublisher publisher;
    public final List<FriendlyObstruction> obstructions = new ArrayList<>();
    public final AdSessionConfiguration configuration;
    public final AdSessionContext adSessionContext;
    public boolean started = false;
    public boolean finished = false;
    public boolean impressionOccurred;
    public boolean loadedSent;

    /**
     * Allows only ASCII letters, digits and spaces, and at least one of them. "Close button"
     * passes, while "close-btn" and "" fail.
     */
    public static final Pattern FRIENDLY_REASON_PATTERN = Pattern.compile("^[a-zA-Z0-9 ]+$");


    //constructor
    public NativeAdSession(
            AdSessionConfiguration configuration,
            AdSessionContext adSessionContext
    ) {
        this.configuration = configuration;
        this.adSessionContext = adSessionContext;
        sessionId = UUID.randomUUID().toString();
        setAdView(null);

        // HTML and JAVASCRIPT contexts get a WebView-backed driver. Any other type, such as NATIVE
        // from createNative, gets a driver built from the resource map and script content.
        publisher = adSessionContext.getContextType() == AdSessionContextType.HTML ||
                adSessionContext.getContextType() == AdSessionContextType.JAVASCRIPT ?
                new HtmlAdSessionDriver(adSessionContext.getWebView()) :
                new NativeAdSessionDriver(adSessionContext.getResourceMap(), adSessionContext.getScriptContent());

        // OooOo runs before the session is registered with SessionTracker, and OooOO0 receives the
        // configuration only after registration.
        publisher.OooOo();

        SessionTracker.getInstance().onSessionCreated(this);

        publisher.OooOO0(configuration);
    }

    @Override
    public AdSessionStatePublisher getPublisher() {
        return publisher;
    }

    @Override
    public void finish() {
        // Repeated calls do nothing after the first.
        if (finished) {
            return;
        }

        viewReference.clear();

        // Must run before finished is set, because clearFriendlyObstructions returns early once
        // the session is finished.
        clearFriendlyObstructions();
        finished = true;
        getPublisher().OooOo00();

        SessionTracker.getInstance().onSessionFinished(this);

        getPublisher().OooOOOO();
        // Dropped last, so getPublisher returns null from here on.
        publisher = null;
    }

    @Override
    public void clearFriendlyObstructions() {
        if (finished) {
            return;
        }
        obstructions.clear();
    }

    @Override
    public void addFriendlyObstruction(
            View view,
            FriendlyObstructionPurpose purpose,
            @Nullable String detailedReason
    ) {
        if (finished) {
            return;
        }

        checkFriendlyObstruction(view);
        checkObstructionReason(detailedReason);

        // Obstructions are matched by view identity, so adding the same view again keeps the first
        // purpose and reason.
        if (findObstruction(view) == null) {
            obstructions.add(new FriendlyObstruction(view, purpose, detailedReason));
        }
    }

    @Override
    public void removeFriendlyObstruction(View view) {

        if (finished) {
            return;
        }

        checkFriendlyObstruction(view);

        FriendlyObstruction friendlyObstruction = findObstruction(view);

        if (friendlyObstruction != null) {
            obstructions.remove(friendlyObstruction);
        }
    }

    @Override
    public void start() {

        // start runs once. started is set before the tracker and publisher calls, so isRunning
        // reports true from this point.
        if (started) {
            return;
        }

        started = true;

        SessionTracker.getInstance().onSessionStarted(this);

        float displayDensity = DisplayDensityProvider.getInstance().getDensity();
        publisher.OooO0O0(displayDensity);
        publisher.OooOO0O(this, adSessionContext);
    }

    @Override
    public void registerAdView(View adView) {
        if (finished) {
            return;
        }
        Validator.checkNotNull(adView, "AdView is null");

        // Registering the current view again is a no-op. The publisher is not notified and other
        // sessions are not touched.
        if (getAdView() == adView) {
            return;
        }
        setAdView(adView);

        getPublisher().OooO00o();

        // Any other tracked session holding this same view instance loses it.
        clearOtherSessionsFor(adView);
    }

    @Override
    public void sendError(ErrorType errorType, String message) {
        if (finished) {
            // Unlike the other session methods, this one fails loudly after finish instead of
            // returning.
            throw new IllegalStateException("AdSession is finished");
        }
        Validator.checkNotNull(errorType, "Error type is null");
        Validator.checkNotNullOrEmpty(message, "Message is null");

        getPublisher().OooO0Oo(errorType, message);
    }

    @Override
    public String getAdSessionId() {
        return sessionId;
    }

    public void sendVastProperties(@NonNull JSONObject vastProperties) {
        checkLoadedNotSent();
        getPublisher().OooOOO0(vastProperties);
        // Set only after the publisher call, so if that call throws, a later loaded event may
        // still be sent. The same flag blocks both sendVastProperties and sendLoaded after either
        // succeeds.
        loadedSent = true;
    }

    public void sendLoaded() {
        checkLoadedNotSent();
        getPublisher().OooOo0o();
        loadedSent = true;
    }

    public void sendImpression() {
        checkImpressionOnce();
        getPublisher().OooOo0();
        // Set after sending, so a second call to sendImpression throws from checkImpressionOnce.
        impressionOccurred = true;
    }

    public boolean isRunning() {
        // True only between start and finish. A session that was never started is not running.
        return started && !finished;
    }

    public View getAdView() {
        return viewReference.get();
    }

    public final void setAdView(View adView) {
        viewReference = new ViewReference(adView);
    }

    public final void checkImpressionOnce() {
        if (impressionOccurred) {
            throw new IllegalStateException("Impression event can only be sent once");
        }
    }

    public final void checkLoadedNotSent() {
        if (loadedSent) {
            throw new IllegalStateException("Loaded event can only be sent once");
        }
    }

    public void collectAdViews(List<ViewReference> outputList) {
        if (!isCollectingViews()) {
            return;
        }

        List<View> collectedViews = new ArrayList<View>();

        //noinspection Convert2streamapi
        for (ViewReference viewReference : outputList) {
            View view = viewReference.get();
            if (view != null) {
                collectedViews.add(view);
            }
        }

        // always ends with a NullPointerException
        throw null;
    }

    public boolean isCollectingViews() {
        return false;
    }

    public boolean isFinished() {
        return finished;
    }

    public final void clearOtherSessionsFor(View forView) {

        final Collection<NativeAdSession> sessions = SessionTracker.getInstance().getSessions();
        // With no tracked sessions there is nothing to clear.
        if ((sessions == null) || sessions.isEmpty()) {
            return;
        }
        for (NativeAdSession session : sessions) {
            if ((session != this) && (session.getAdView() == forView)) {
                // Only the reference is cleared. The other session keeps its reference object, and
                // its getAdView then yields null.
                session.viewReference.clear();
            }
        }
    }

    public final FriendlyObstruction findObstruction(View obstruction) {

        // Linear search by identity. Returns null when no obstruction wraps the given view.
        for (FriendlyObstruction friendlyObstruction : obstructions) {
            if (friendlyObstruction.getViewReference().get() == obstruction) {
                return friendlyObstruction;
            }
        }
        return null;
    }

    public static void checkFriendlyObstruction(View view) {
        if (view == null) {
            throw new IllegalArgumentException("FriendlyObstruction is null");
        }
    }

    public final void checkObstructionReason(String detailedReason) {
        if (detailedReason == null) {
            return;
        }
        int reasonLength = detailedReason.length();
        // A 50-character reason is accepted, while 51 characters throws.
        if (reasonLength > 50) {
            throw new IllegalArgumentException(
                    "FriendlyObstruction has detailed reason over 50 characters in length");
        }
        boolean detailedReasonHasCharacters = FRIENDLY_REASON_PATTERN.matcher(detailedReason).matches();

        if (!detailedReasonHasCharacters) {
            throw new IllegalArgumentException(
                    "FriendlyObstruction has detailed reason that contains characters not in [a-z][A-Z][0-9] or space");
        }
    }

    public List<FriendlyObstruction> getObstructions() {
        // Returns the internal list itself, so changes made by callers affect this session.
        return obstructions;
    }

    public boolean isImpressionOwner() {
        // Ownership flags come from the AdSessionConfiguration given at creation.
        return configuration.isImpressionOwner();
    }

    public boolean isVideoEventsOwner() {
        return configuration.isVideoEventsOwner();
    }

    public boolean isStarted() {
        return started;
    }

}
