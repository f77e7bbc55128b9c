/*
 * Handles push SDK callbacks. Transparent payload messages are turned into system notifications. A
 * newly received client id is saved to shared preferences and bound to the user when one is logged
 * in. For each message, onReceiveMessageData decodes the payload, picks a title and text, and
 * builds a channel-aware Notification.Builder. It then chooses a tap target based on whether any
 * activities are open and posts the notification under notificationId. The remaining callbacks are
 * empty.
 */
package com.obvivo.sddlgjj.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.obvivo.sddlgjj.MainActivity
import com.obvivo.sddlgjj.R
import com.obvivo.sddlgjj.activity.GTMsgListActivity
import com.obvivo.sddlgjj.auth.BindClientModel
import com.obvivo.sddlgjj.base.BaseApp
import com.obvivo.sddlgjj.bean.MsgPushBean
import com.mimefen.baseframework.util.CommonUtils
import com.mimefen.okhttp.util.JsonUtils
import com.mimefen.okhttp.util.LogUtils
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

class GTReceiveService : GTIntentService() {

    /**
     * Serves both as the PendingIntent request code and as the notification id. It is incremented
     * after each post, so successive messages neither replace one another's notification nor share
     * a PendingIntent. It is an instance field, so it starts again at 1 whenever the service
     * object is recreated.
     */
    private var notificationId: Int = 1

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {

    }

    override fun onReceiveCommandResult(context: Context?, gtCmdMessage: GTCmdMessage?) {

    }

    override fun onNotificationMessageArrived(context: Context?, gtNotificationMessage: GTNotificationMessage?) {

    }

    override fun onNotificationMessageClicked(context: Context?, gtNotificationMessage: GTNotificationMessage?) {

    }

    override fun onReceiveServicePid(context: Context?, pid: Int) {

    }

    override fun onReceiveMessageData(context: Context?, gtTransmitMessage: GTTransmitMessage?) {
        val bytes = gtTransmitMessage?.payload
        // A message without a payload posts nothing.
        if (bytes != null) {
            //通知栏配置
            val payload = String(bytes)
            var title = "示例应用"
            var text = "您收到一条消息"

            // If the payload is not valid JSON, the empty catch keeps both defaults. A null title
            // or content falls back on its own, so a message with only content still shows the
            // default title.
            try {
                val msgPushBean = JsonUtils.fromJson(payload, MsgPushBean::class.java)
                title = msgPushBean.title ?: "示例应用"
                text = msgPushBean.content ?: "您收到一条消息"
            } catch (e: Exception) {
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            //获取构造者
            val builder: Notification.Builder
            // Android O and later need a channel. Creating the group and channel on every message
            // does not duplicate them, because creating an existing id again only updates it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationGroup = NotificationChannelGroup("group_0001", "通知")
                notificationManager.createNotificationChannelGroup(notificationGroup)
                val notificationChannel = NotificationChannel("channel_0001", "通知", NotificationManager.IMPORTANCE_DEFAULT)
                notificationChannel.description = "通知消息"
                notificationChannel.group = "group_0001"
                notificationManager.createNotificationChannel(notificationChannel)

                builder = Notification.Builder(BaseApp.context, "channel_0001")
            } else {
                builder = Notification.Builder(BaseApp.context)
            }

            //获取通知栏点击的PendingIntent
            val pi: PendingIntent
            // An empty BaseApp.activities list means no screen is open. In that case the tap
            // launches MainActivity with GTMsgListActivity stacked above it. Otherwise only
            // GTMsgListActivity starts, carrying the url extra.
            if (CommonUtils.isListEmpty(BaseApp.activities)) {
                val intents = arrayOf<Intent>(Intent(context, MainActivity::class.java),Intent(context, GTMsgListActivity::class.java))
                // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code
                // before this one is created.
                pi = PendingIntent.getActivities(context, notificationId, intents, PendingIntent.FLAG_CANCEL_CURRENT)
            } else {
                val intent = Intent(context, GTMsgListActivity::class.java)
                intent.putExtra("url", "xxlb")
                pi = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT)
            }

            //获取Notification，具体可见API提供的Notification.Builder
            val notification = builder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .setTicker("展示消息")
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .build()

            //发起通知
            notificationManager.notify(notificationId, notification)
            notificationId++
        }
    }

    override fun onReceiveClientId(context: Context?, clientId: String?) {
        // The id is stored before binding, so it is kept even when no user is logged in. Binding
        // runs only when BaseApp.userId is non-empty, which lets a later login use the saved
        // sp_user_gt_push value.
        LogUtils.logInfo("onReceiveClientId", "$clientId(GTReceiveService.kt:43)")
        BaseApp.context.getSharedPreferences("sp_user", Context.MODE_PRIVATE).edit().putString("sp_user_gt_push", clientId).apply()
        if (!CommonUtils.isStringEmpty(BaseApp.userId)) {
            BindClientModel().bindClient(clientId)
        }
    }
}
