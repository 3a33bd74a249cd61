/*
 * Runs an ad protocol client as a state machine kept in state. connect sends a hello and blocks
 * until onAck stores the session, and requestSetting blocks until onSettingReply answers. The
 * request methods post commands through handler. The on* callbacks react to incoming content and
 * return a follow-up Content, such as a read-receive or resource request, or null. Ad data
 * collects in the shared adInfo, whose waiters are woken with notify once it succeeds or fails.
 * Each wait is paired with startTimeout and stopTimeout, and recover rolls state back to the last
 * stable step.
 */
package com.bravator.sdk.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bravator.sdk.protocol.ad.AckEvent;
import com.bravator.sdk.protocol.ad.AdInfo;
import com.bravator.sdk.protocol.ad.AdType;
import com.bravator.sdk.protocol.ad.EventType;
import com.bravator.sdk.protocol.cmd.Command;
import com.bravator.sdk.protocol.cmd.CommandType;
import com.bravator.sdk.protocol.cmd.Content;
import com.bravator.sdk.protocol.cmd.ProtocolUtils;
import com.bravator.sdk.protocol.cmd.WQAckContent;
import com.bravator.sdk.protocol.cmd.WQCommandContent;
import com.bravator.sdk.protocol.cmd.WQEofContent;
import com.bravator.sdk.protocol.cmd.WQErrorContent;
import com.bravator.sdk.protocol.cmd.WQHelloContent;
import com.bravator.sdk.protocol.cmd.WQRDRCVContent;
import com.bravator.sdk.protocol.cmd.WQSendContent;

import java.io.IOException;
import java.util.List;
import java.util.Timer;

public final class AdClient extends BaseProtocol {

    /**
     * Zero-length array used only as the monitor that requestSetting waits on and onSettingReply
     * notifies; being static, it is shared by every instance.
     */
    private static byte[] settingLock = new byte[0];
    /**
     * Singleton created lazily by getInstance.
     */
    private static AdClient instance = null;
    AdListener callback;
    public AdInfo adInfo;
    private Timer timer;
    /**
     * Set when the server answers an ad command with an empty body; it keeps isReady false until
     * onReset clears it.
     */
    private Boolean emptyAd;
    /**
     * Current protocol step; the on* handlers check it before acting, and recover falls it back to
     * START, CONNECTED or IDLE.
     */
    public ClientState state;
    /**
     * Login data from the last connect, replayed by connectStored.
     */
    private String helloPayload;
    /**
     * Settings list from the last requestSetting, replayed by requestStoredSetting.
     */
    private String settingName;
    private String settingResult;
    String pendingData;
    private Handler workerHandler;
    public Handler handler;
    /**
     * Counts deferred offline-count attempts; it is only ever incremented, which caps
     * scheduleOfflineCount at 200 rescheduled tries over the client's life.
     */
    private int retryCount;

    /**
     * Starts the receive thread and binds the task runner to this client; state begins at START so
     * the first connect sends a hello.
     */
    private AdClient() throws IOException {
        emptyAd = false;
        adInfo = null;
        helloPayload = "";
        settingName = "";
        settingResult = "";
        pendingData = "";
        workerHandler = null;
        retryCount = 0;

        ReceiveThread r = new ReceiveThread(this);
        r.start();

        TaskRunner.getInstance(this);

        state = ClientState.START;
    }

    /**
     * Returns null when listener is null; otherwise creates the single client on first call and
     * returns it. The listener is not stored here, so setListener must be called before callbacks
     * or getContext are used.
     */
    public static AdClient getInstance(AdListener listener) throws IOException {
        if (listener != null) {
            if (instance == null) {
                instance = new AdClient();
            }
            return instance;

        }
        return null;
    }

    /**
     * Fails fast without a session, then posts a ContentFactory built from the command, payload
     * and slot onto handler; while handler is null the command is dropped.
     */
    private void sendCommand(Command cmd, String payload, int slot) {
        ensureSession();

        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.obj = new ContentFactory(this, cmd, payload, slot);
            handler.sendMessage(msg);
        }
    }

    /**
     * Throws a checked Exception without declaring it when no session id is set, i.e. before a
     * connect has succeeded; otherwise returns true.
     */
    private boolean ensureSession() {
        if (Session.getId().length() <= 0) {
            throw AdClient.<RuntimeException>sneakyThrow(new Exception("Call startRequest before this method"));
        }
        return true;
    }

    /**
     * Hands a finished ad straight to the listener; callback must be set first.
     */
    public final void sendAd(AdInfo adInfo) {
        callback.onAd(adInfo);
    }

	@Override
	public final Content onAck(WQAckContent ack) 
	{
		// During the hello the ack carries the session; storing it and notifying Session.lock
		// wakes connect, which then sees a non-empty id. An empty session id leaves connect
		// waiting out its 25 s limit.
		if (state == ClientState.HELLO) 
		{		
			if (ack.getSessionInfo().getSessionId().length() > 0) {
				stopTimeout();

				synchronized (Session.lock) {
					Session.setSessionInfo(ack.getSessionInfo());
					Session.lock.notify();
				}
			}
		} 
		else if (state == ClientState.OFFLINE_AD_COUNTING) 
		{
			// The offline count is confirmed, so the client is idle again and scheduleOfflineCount
			// can send the next one.
			state = ClientState.IDLE;
			stopTimeout();
		} 
		else if (ack.getCommandType() == CommandType.enum_CMD.getCode()) 
		{
			// The first data byte names the acknowledged command; only user-action acks are
			// reported to the listener.
			if (ack.getData()[0] == Command.enum_CMD_USER_ACTION.getCode()) 
			{
				AckEvent event = new AckEvent(EventType.enum_GOT_ACK_IA_RESPONSE);
				callback.onEvent(event);
			}
		} 
		return null;
	}

    @Override
    public final Content onCommand(WQCommandContent cmd) {
        Content ret;
        // Ad replies are accepted only while a first or next ad is being fetched; in any other
        // state the command is ignored.
        if ((state != ClientState.FIRST_AD) && (state != ClientState.NEXT_AD)) {
            ret = null;
        } else {
            stopTimeout();

            // A non-empty body describes an ad; an empty body means none is available.
            if (cmd.getBody().length > 0) {
                if (adInfo == null)
                    adInfo = new AdInfo();
                synchronized (adInfo) {
                    adInfo.load(WQCommandContent.parse(cmd.getText()));

                    // Size reported by the command, used to size the download buffer.
                    int processedBytes = cmd.getSize();
                    AdUtils.getInstance();

                    // Only the first image URL is used; with none, imgUrl stays empty and the ad
                    // fails at the check below.
                    List<String> imgUrls = adInfo.getImageUrls();
                    String imgUrl = "";
                    if (imgUrls != null && imgUrls.size() > 0) {
                        imgUrl = imgUrls.get(0);
                    }

                    // The image is already in the local cache
                    if (imgUrl.trim().length() > 0 && AdUtils.isCached(imgUrl, getContext())) {
                        adInfo.setType(AdType.enum_AD_IMAGE);
                        adInfo.setData(AdUtils.readCached(getContext(), imgUrl));
                        adInfo.decode();

                        // Reads as (has resource and resource cached) or no resource: either way
                        // everything is local, so the ad completes without any network read.
                        if (adInfo.hasResource() && AdUtils.isCached(adInfo.getResourceUrl(), getContext()) || !adInfo.hasResource()) {
                            if (adInfo.hasResource()) {
                                adInfo.setType(AdType.enum_AD_RESOURCE);
                                adInfo.setData(AdUtils.readCached(getContext(), adInfo.getResourceUrl()));
                            }
                            adInfo.setSuccess(true);
                            adInfo.notify();
                            return null;
                        }

                        // A resource is expected but has no URL, so the ad fails.
                        if ("".equals(adInfo.getResourceUrl())) {
                            adInfo.setSuccess(false);
                            adInfo.notify();
                            return null;
                        }

                        // A non-HTTP resource is fetched over this protocol: the returned resource
                        // request starts the transfer into a buffer of processedBytes.
                        if (!adInfo.isHttpResource()) {
                            adInfo.setType(AdType.enum_AD_RESOURCE);
                            adInfo.setData(new byte[processedBytes]);
                            return ContentFactory.createResourceRequest(adInfo.getResourceUrl());
                        }

                        // HTTP resources are downloaded by DownloadTask on the task runner;
                        // waiters are woken now without success being set here.
                        adInfo.setType(AdType.enum_AD_RESOURCE_HTTP);
                        DownloadTask task = new DownloadTask(adInfo.getHttpUrl(), adInfo);
                        TaskRunner.getInstance(this).submit(task);
                        adInfo.notify();
                        return null;
                    }

                    // No cached image and no image URL: nothing can be loaded, so the ad fails.
                    if (imgUrl.trim().length() == 0) {
                        adInfo.setSuccess(false);
                        adInfo.notify();
                        return null;
                    }

                    // The image must be streamed: its buffer is sized from the command, then
                    // reading starts at sequence 1 with the timeout armed.
                    adInfo.setType(AdType.enum_AD_IMAGE);
                    adInfo.setData(new byte[processedBytes]);
                }

                startTimeout();
                ret = ContentFactory.createReadReceive(1);
            } else {
                // Marks the slot empty so isReady reports false, and wakes waiters with a failed
                // result.
                emptyAd = true;
                if (adInfo == null) {
                    adInfo = new AdInfo();
                }
                synchronized (adInfo) {
                    adInfo.setSuccess(false);
                    adInfo.notify();
                    ret = null;
                }
            }
        }
        return ret;
    }

    @Override
    public final Content onEof(WQEofContent eof) {
		
		// End of a transfer. When eof.isComplete(adInfo), the bytes are checked, cached under
		// getCacheName and decoded, and an image that names a resource starts a second transfer.
		// Incomplete data is discarded and the read restarts at sequence 1.
		Content ret = null;
		stopTimeout();
		synchronized (adInfo) 
		{
			if (eof.isComplete(adInfo)) 
			{
				if (!adInfo.isValid()) 
				{
					adInfo.setSuccess(false);
					adInfo.notify();
				} 
				else 
				{
					AdUtils.getInstance().saveToCache(getContext(), adInfo.getCacheName(), adInfo.getBytes());
					adInfo.decode();
					if (!adInfo.hasResource()) 
					{
						adInfo.setSuccess(true);
						adInfo.notify();
					} 
					else if (adInfo.getType() == AdType.enum_AD_IMAGE)
					{
						if(!adInfo.isHttpResource())
						{
							ret = ContentFactory.createResourceRequest(adInfo.getResourceUrl());

							adInfo.setType(AdType.enum_AD_RESOURCE);
							// The resource buffer is a fixed 65000 bytes here, unlike onCommand,
							// which sizes it from the command.
							adInfo.setData(new byte[65000]);
							
							startTimeout();							
						}
						else
						{
							adInfo.setType(AdType.enum_AD_RESOURCE_HTTP);
							DownloadTask task = new DownloadTask(adInfo.getHttpUrl(), adInfo);
							TaskRunner.getInstance(this).submit(task);
							
							adInfo.notify();
						}
					}
					else 
					{
						// The resource transfer has finished, its type already set to RESOURCE, so
						// the ad is complete.
						adInfo.setSuccess(true);
						adInfo.notify();
					}
				}
			} 
			else 
			{
				// Incomplete transfer: drops what arrived and asks again from the first sequence.
				adInfo.resetData();
				startTimeout();
				ret = ContentFactory.createReadReceive(1);
			}
		}

        return ret;
    }

    @Override
    public final Content onError(WQErrorContent content) {
        stopTimeout();
        // Only error code 33 triggers a retry; any other code just stops the timeout.
        if (content.getCode() == 33) {
            try {
                // The retry thread is created once and reused; RetryHandler runs on its looper and
                // the empty message only signals it.
                if (workerHandler == null) {
                    HandlerThread t = new HandlerThread("");
                    t.start();
                    workerHandler = new RetryHandler(this, t.getLooper());
                }
                Message msg = workerHandler.obtainMessage();
                workerHandler.sendMessage(msg);
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public final Content onSend(WQSendContent content) {
        WQRDRCVContent ret = null;
        // Only the chunk the client is waiting for is accepted; any other sequence is ignored and
        // the timeout keeps running.
        if (adInfo.getSequence() == content.getSequence()) {
            stopTimeout();

            // The reply asks for the next sequence only when data arrived, e.g. sequence 3 with
            // data is answered with read-receive 4, an empty chunk with 3 again.
            int byteNo = content.getSequence();
            if (content.hasData()) {
                synchronized (adInfo) {
                    adInfo.appendData(content.getData());
                    byteNo++;
                }
            }

            startTimeout();

            ret = ContentFactory.createReadReceive(byteNo);
        }
        return ret;
    }

    public final void requestOfflineAd(int slot) {
        // Fixed 320x48 view at the origin, sent as the view settings of the offline ad request.
        String viewSetting = "<?xml version=\"1.0\" encoding=\"utf-8\"?><ViewSettings><Width>320</Width><Height>48</Height><TopLeft-x>0</TopLeft-x><TopLeft-y>0</TopLeft-y></ViewSettings>";
        sendCommand(Command.enum_CMD_GET_OFFLINE_AD, viewSetting, slot);
    }

    public final void requestAd(String viewSettings, int slot) {
        sendCommand(Command.enum_CMD_GET_AD, viewSettings, slot);
    }

    public final void requestNextAd(String viewSettings, int slot) {
        sendCommand(Command.enum_CMD_GET_NEXT_AD, viewSettings, slot);
    }

    /**
     * Sends a hello only from START; in any other state it just waits. It blocks up to 25 s on
     * Session.lock for onAck to store the session, then reports success by whether a session id is
     * now set, moving to CONNECTED.
     */
    public final boolean connect(String loginData) throws InterruptedException {
        helloPayload = loginData;

        if (state == ClientState.START)
 {
            state = ClientState.HELLO;

            WQHelloContent helloContent = new WQHelloContent();
            helloContent.setPayload(loginData);

            helloContent.setVersion(1, 0);
            startTimeout();

            // Clears any old session so the check after the wait only sees an id from this hello.
            Session.clear();

            send(helloContent);
        }

        synchronized (Session.lock) {
            Session.lock.wait(25000);
        }

        stopTimeout();

        if (!ProtocolUtils.isEmpty(Session.getId())) {
            state = ClientState.CONNECTED;
            return true;
        }
        return false;
    }

    /**
     * Works only from CONNECTED: sends the settings command, then blocks up to 25 s for
     * onSettingReply. A non-empty reply moves state to IDLE and is returned; otherwise "" is
     * returned and state stays APPSETTING.
     */
    public final String requestSetting(String settingsList) throws
            InterruptedException {
        ensureSession();

        if (state == ClientState.CONNECTED) {
            state = ClientState.APPSETTING;
            settingName = settingsList;

            WQCommandContent cmdContent = ContentFactory
                    .createCommand(Command.enum_CMD_CLIENT_APP_SETTING,
                            settingsList);

            startTimeout();

            send(cmdContent);

            synchronized (settingLock) {
                settingLock.wait(25000);
            }

            stopTimeout();

            if (settingResult.length() > 0) {
                state = ClientState.IDLE;
                return settingResult;
            }
        }

        return "";
    }

    @Override
    public final Content onSettingReply(WQCommandContent cmd) {
        // Stores the reply text and wakes requestSetting; replies arriving outside APPSETTING are
        // dropped.
        if (state == ClientState.APPSETTING) {
            stopTimeout();

            synchronized (settingLock) {
                settingResult = cmd.getText();
                settingLock.notifyAll();
            }
        }
        return null;
    }

    /**
     * Queues a user-action command with enqueue and calls flush right away only when flushNow is
     * true.
     */
    public final void sendUserAction(String userData, boolean flushNow) {
        enqueue(ContentFactory.createCommand(
        										Command.enum_CMD_USER_ACTION, userData));

        if (flushNow) {
            flush();
        }
    }

    public final void setListener(AdListener callback) {
        this.callback = callback;
    }

    /**
     * Cancels any pending retry, then sends the count at once if IDLE. Otherwise it retries the
     * same settings through OfflineCountTask after 50 s, 200 times at most; onAck returns state to
     * IDLE once a count is confirmed.
     */
    public final void scheduleOfflineCount(String viewSettings) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (state == ClientState.IDLE) {
            state = ClientState.OFFLINE_AD_COUNTING;

            WQCommandContent cmdContent = ContentFactory
                    .createCommand(Command.enum_CMD_OFFLINE_AD_COUNT,
                            viewSettings);

            startTimeout();

            send(cmdContent);
        } else if (retryCount < 200) {
            timer = new Timer();
            OfflineCountTask task = new OfflineCountTask(this,
                                                         viewSettings);

            timer.schedule(task, 50000L);
            retryCount += 1;
        }
    }

    @Override
    protected final void onReset() {
        // Also clears the empty-ad flag so isReady can report true again after a reset.
        super.onReset();
        emptyAd = false;
    }

    @Override
    public final Content onPing() {
        // Restarting the timeout treats the ping as activity; the reply asks for read-receive 1.
        stopTimeout();
        startTimeout();
        return ContentFactory.createReadReceive(1);
    }

    @Override
    public final Content onClose() {
        return null;
    }

    @Override
    public final void recover() {
        // Resets the connection and rolls an interrupted step back, e.g. a failed HELLO returns to
        // START so connect sends a new hello, and a failed ad fetch returns to IDLE. Setting
        // disconnected makes isReady false.
        resetConnection();

        // Fall back to the last stable state
        switch (state) {
            case HELLO:
                state = ClientState.START;
                break;

            case APPSETTING:
                state = ClientState.CONNECTED;
                break;

            case FIRST_AD:
            case NEXT_AD:
            case OFFLINE_AD_COUNTING:
                state = ClientState.IDLE;
                break;

            default:
                break;
        }
        disconnected = true;
    }

    public final boolean connectStored() throws InterruptedException {
        // Clears the session id first, so ensureSession fails until the reconnect succeeds; with
        // no stored login it returns false.
        Session.setId("");
        if (helloPayload.length() > 0) {
            return connect(helloPayload);
        }

        return false;
    }

    public final String requestStoredSetting() throws InterruptedException {
        if (settingName.length() > 0) {
            return requestSetting(settingName);
        }
        return "";
    }

    /**
     * False after an empty ad or while disconnected.
     */
    public final Boolean isReady() {
        return !emptyAd && !disconnected;
    }

    /**
     * The context comes from the listener; it is null while no listener is set.
     */
    public final Context getContext() {
        if (callback != null) {
            return callback.getContext();
        }
        return null;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
