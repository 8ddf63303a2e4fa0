/*
 * Wraps a NativeAdSession so that impression, loaded and VAST-property events can be sent for it.
 * create checks the session and hands the new object to the session's publisher through OooO
 * before returning it. Each event method checks the session state through Validator and then
 * delegates to the session. The session enforces once-only sending: trackLoaded and
 * sendVastProperties share one loaded flag, so only the first of the two succeeds.
 */
package app.cylalix.session;

import androidx.annotation.NonNull;

import com.iab.omid.library.huawei.adsession.media.VastProperties;

import util.Validator;

/**
 * 用于发送广告事件的实现类
 * Provides the means for sending impression and loaded events of an ad session.
 * <p></p>
 */
public final class MediaEvents {

    private MediaEvents(NativeAdSession session) {
        adSession = session;
    }

    /**
     * 用来建立一个 <code>MediaEvents</code>
     * <p></p>
     *
     * @param adSession An <code>AdSession</code> object to send events for.
     * @return New <code>MediaEvents</code> object.
     */
    public static MediaEvents create(AdSession adSession) {

        // A null session casts without error, so the null check on the next line still runs.
        NativeAdSession nativeAdSession = (NativeAdSession) adSession;

        Validator.checkNotNull(adSession, "AdSession is null");
        Validator.checkEventsNotCreated(nativeAdSession);
        Validator.checkNotFinished(nativeAdSession);

        MediaEvents mediaEvents = new MediaEvents(nativeAdSession);
        // The publisher receives the events object before the caller gets it.
        nativeAdSession.getPublisher().OooO(mediaEvents);

        return mediaEvents;
    }

    /**
     * 若会话尚未运行则启动会话，然后发送展示事件。
     */
    public void trackStart() {
        Validator.checkNotFinished(adSession);
        Validator.checkEventOwner(adSession);

        // Starts the session on demand. An exception from start is swallowed, so the isRunning
        // check below decides whether the impression is sent.
        if (!adSession.isRunning()) {
            try {
                adSession.start();
            } catch (Exception e) {
                // do nothing
            }
        }

        // An impression is sent only if the session is started and not finished. A second call
        // throws from checkImpressionOnce.
        if (adSession.isRunning()) {
            adSession.sendImpression();
        }
    }

    /**
     * 发送加载完成事件。
     */
    public void trackLoaded() {
        Validator.checkCanSendLoaded(adSession);
        Validator.checkEventOwner(adSession);
        adSession.sendLoaded();
    }

    /**
     * 发送带有视频属性的加载完成事件。
     */
    public void sendVastProperties(@NonNull VastProperties vastProperties) {

        Validator.checkNotNull(vastProperties, "VastProperties is null");
        Validator.checkCanSendLoaded(adSession);
        Validator.checkEventOwner(adSession);

        // The VAST properties are turned into JSON through OooO00o and sent as the session's
        // loaded event.
        adSession.sendVastProperties(vastProperties.OooO00o());
    }

    public final NativeAdSession adSession;

}
