package app.cylalix.session;

import android.view.View;

import androidx.annotation.Nullable;

import com.iab.omid.library.huawei.adsession.ErrorType;
import com.iab.omid.library.huawei.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.huawei.publisher.AdSessionStatePublisher;

import util.Validator;

/**
 *  表示一个 OMID 会话，根据提供的<code>AdSessionConfiguration</code>和<code>AdSessionContext</code>创建
 *  <p></p>
 */
public abstract class AdSession {

    /**
     * CYLALIX must already be activated. Every session created here is a NativeAdSession, whatever
     * the context type.
     */
    public static AdSession createSession(AdSessionConfiguration configuration,
                                          AdSessionContext context) {

        Validator.checkSdkActivated();

        Validator.checkNotNull(configuration, "AdSessionConfiguration is null");
        Validator.checkNotNull(context, "AdSessionContext is null");

        // The constructor registers the session with the session tracker and prepares its
        // publisher, so creating a session has effects beyond the returned object.
        return new NativeAdSession(configuration, context);
    }

    /**
     * 当添加需要从查看性能指标之外的对象的信息.
     * Does nothing if the session is finished.
     *
     * @param obstruction A view object that is providing obstruction to ad view.
     * @param purpose     Reason of adding obstruction
     * @param reason      Describes reason of adding obstruction
     */
    public abstract void addFriendlyObstruction(View obstruction,
                                                FriendlyObstructionPurpose purpose,
                                                @Nullable String reason);

    /**
     * 移除指定的阻碍的对象AdSession
     * Does nothing if the session is finished.
     *
     * @param obstruction - 这是来自之前添加的对象 {@link #addFriendlyObstruction(View, FriendlyObstructionPurpose, String)}.
     */
    public abstract void removeFriendlyObstruction(View obstruction);

    /**
     * 移除所有阻碍的物件AdSession
     * Does nothing if the session is finished.
     */
    public abstract void clearFriendlyObstructions();

    /**
     * 此方法为 AdSession 注册要跟踪的广告视图. 每个 {@link AdSession} 只有一个广告视图，
     * 其他已注册同一视图的 {@link AdSession} 将失去该视图.
     * Does nothing if the session is finished.
     * <p>
     *
     * @param adView    该视图呈现与AdSession关联的广告
     */
    public abstract void registerAdView(View adView);

    /**
     * 当客户端不想再跟踪替换时调用此方法 {@link AdSession} 对象.
     */
    public abstract void finish();

    /**
     * 向发布者报告 {@link AdSession} 的错误.
     *
     * @param errorType error type classification
     * @param message   relevant information about the error
     * @throws IllegalStateException    if AdSession is finished
     */
    public abstract void sendError(ErrorType errorType, String message);

    /**
     * 返回 {@link AdSession} 的唯一 ID.
     *
     * @return AdSession's ID
     */
    public abstract String getAdSessionId();

    /**
     * 返回当前的发布者 {@link AdSession}.
     *
     * @return currently enabled publisher
     */
    public abstract AdSessionStatePublisher getPublisher();

    /**
     * 打开 {@link AdSession} 说明客户端现在准备开始跟踪。
     */
    public abstract void start();

}
