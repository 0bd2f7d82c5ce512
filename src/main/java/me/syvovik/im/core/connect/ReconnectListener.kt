/*
 * Schedules reconnects for the main channel after connect failures and unexpected disconnects. Two
 * Runnable tasks share Connector's main-thread handler and coordinate through CacheStore keys: a
 * running flag per task, which run() checks before each try, and a reach-limit flag per task that
 * blocks further tries until onConnected clears both limit flags. The connect-failed task takes
 * priority: starting it stops a running disconnect task, and the disconnect task stops itself
 * while the connect-failed running flag exists. Each try calls Connector.startConnect with
 * needPing true and re-posts itself 300 ms later until connected, stopped or at its try limit.
 */
package me.syvovik.im.core.connect

import me.syvovik.app.im.log.TZLog
import me.syvovik.im.core.CacheStore

/**
 * 主通道 断线重连
 */
class ReconnectListener(private val connector: Connector)  : ConnectListener {

    /**
     * Set when a task reaches its try limit; while set, any later start of that task ends on its
     * first run.
     */
    private val connectFailedLimitFlag = "flag_reconnectTask4ConnectFailed_reach_limit"
    private val disconnectLimitFlag = "flag_reconnectTask4Disconnect_reach_limit"

    /**
     * Present only while the task is scheduled; stop() removes it and run() exits when it is
     * missing.
     */
    private val connectFailedRunningFlag = "reconnectTask4ConnectFailed_runningFlag"

    private val disconnectRunningFlag = "reconnectTask4Disconnect_runningFlag"
    /**
     * Only the limit flags are cleared here; each task removes its own running flag when a run
     * finds isConnected true.
     */
    override fun onConnected() {
        CacheStore.remove(disconnectLimitFlag)
        CacheStore.remove(connectFailedLimitFlag)
    }

    override fun onDisconnected(
        p: Int,
        disconnectedExtCode: DisconnectedExtCode
    ) {
        // Only timeout-check and socket-callback disconnects retry; a Java-requested disconnect
        // such as Connector.disconnect() does not.
        if (disconnectedExtCode == DisconnectedExtCode.JavaTimeoutCheck ||
            disconnectedExtCode == DisconnectedExtCode.CppSocketCallback
        )
            disconnectTask.start()
    }

    override fun onConnectFailed(p: Int){
        // Every connect failure (re)starts the fast-retry task, whatever the failure code.
        connectFailedTask.start()
    }

    override fun onReconnecting() {

    }

    /**
     * 从服务器连接不上， 需要快速重连
     */
    private val connectFailedTask =
        object : Runnable {
            private val tag = "ConnectModule.Connector.reconnectTask4ConnectFailed"
            // Counts startConnect calls; stays within 0..9 because the tenth run hits the limit
            // instead, and stop() then rounds it back down.
            private var attempts = 0
            private val limit = 10 //达到这个值后结束尝试， 计数循环利用
            private val delayMillis = 300L //毫秒


            // The running flag is set before posting because run() exits without it;
            // removeCallbacks before post keeps at most one pending copy.
            fun start(){
                CacheStore.put(connectFailedRunningFlag, true)

                //取消另一个任务的重连工作
                if (CacheStore.containsKey(disconnectRunningFlag))
                    disconnectTask.stop()

                connector.mainHandler.removeCallbacks(this)
                connector.mainHandler.post(this)
                TZLog.i(tag, "started")
            }


            fun stop(){
                // Rounds attempts down to a multiple of limit, e.g. 9 - 9 % 10 = 0, so the next
                // start counts tries from 1 again.
                attempts -= attempts % limit
                connector.mainHandler.removeCallbacks(this)
                CacheStore.remove(connectFailedRunningFlag)
                TZLog.i(tag, "stopped")
            }

            override fun run() {

                // The limit check comes first, so once the flag is set a new start runs once, logs
                // and stops without connecting.
                if (CacheStore.containsKey(connectFailedLimitFlag)) {
                    TZLog.i(
                        tag,
                        "task over cause " + "flag_reconnectTask4ConnectFailed_reach_limit was set"
                    )
                    stop()
                    return
                }
                if (!CacheStore.containsKey(connectFailedRunningFlag)) {
                    TZLog.i(tag, "task over cause " + "no reconnectTask4ConnectFailed_runningFlag set")
                    stop()
                    return
                }

                // 连接中 快重连会打断正在连接状态
                if (connector.isConnecting) {
                    TZLog.i(
                        tag,
                        "cause isConnecting() rtn true, so we delay this try"
                    )
                    connector.mainHandler.removeCallbacks(this)
                    connector.mainHandler.postDelayed(this, delayMillis) //x ms后再触发
                    return
                }

                TZLog.i(tag, "Try :" + (attempts + 1))
                try {

                    // With attempts starting at 0, runs 1 to 9 call startConnect and the tenth
                    // sets the limit flag instead, e.g. attempts 9 gives (9 + 1) % 10 == 0.
                    if ((attempts + 1) % limit == 0) {
                        TZLog.i(tag, "reach limit , over !")
                        CacheStore.put(connectFailedLimitFlag, true)
                        stop()
                        return
                    }

                    if (!connector.isConnected) {
                        TZLog.i(
                            tag,
                            "isConnected() return false , so we call startConnect with last used ip-port"
                        )
                        // Retries the address in slot 0, the last one used, whereas the disconnect
                        // task uses bestReConnection.
                        connector.startConnect(
                            connector.connectionManager.getConnection(0)?.ipAndPort,
                            ConnectReason.Default,
                            true
                        )
                        attempts += 1
                        connector.mainHandler.removeCallbacks(this)
                        connector.mainHandler.postDelayed(this, delayMillis) //x ms后再触发
                    } else {
                        TZLog.i(tag, "isConnected() return true , so we stop reconnect")
                        stop()
                    }
                } catch (e: Throwable) {
                    TZLog.i(tag, e.message.toString())
                    stop()
                }
            }
        }

    /**
     * Retry loop after a dropped connection; same counting and 300 ms spacing as
     * connectFailedTask, but it connects to bestReConnection and yields to the connect-failed
     * task.
     */
    private val disconnectTask =
         object : Runnable {
            private val tag = "ConnectModule.Connector.reconnectTask4Disconnect"
            private var attempts = 0
            private val limit = 10 //达到这个值后结束尝试， 计数循环利用
            private val delayMillis = 300L //毫秒


            // Unlike connectFailedTask.start, this does not stop the other task; run() handles the
            // priority instead.
            fun start(){
                CacheStore.put(disconnectRunningFlag, true)
                connector.mainHandler.removeCallbacks(this)
                connector.mainHandler.post(this)
                TZLog.i(tag, "started")
            }

            fun stop(){
                attempts -= attempts % limit
                connector.mainHandler.removeCallbacks(this)
                CacheStore.remove(disconnectRunningFlag)
                TZLog.i(tag, "stopped")
            }

            override fun run() {

                if (CacheStore.containsKey(disconnectLimitFlag)) {
                    TZLog.i(
                        tag,
                        "task over cause " + "flag_reconnectTask4Disconnect_reach_limit was set"
                    )
                    stop()
                    return
                }
                if (!CacheStore.containsKey(disconnectRunningFlag)) {
                    TZLog.i(tag, "task over cause " + "no reconnectTask4Disconnect_runningFlag set")
                    stop()
                    return
                }


                // While the connect-failed task is running, this task stops, so only one retry
                // loop issues connects.
                if (CacheStore.containsKey(connectFailedRunningFlag)) {
                    TZLog.i(
                        tag,
                        "task cancel cause " + "reconnectTask4ConnectFailed_runningFlag exist"
                    )
                    stop()
                    return
                }



                TZLog.i(tag, "Try :" + (attempts + 1))
                try {

                    // Here the limit check precedes the isConnecting check, so a run deferred
                    // while connecting re-checks the limit before trying.
                    if ((attempts + 1) % limit == 0) {
                        TZLog.i(tag, "reach limit , over !")
                        CacheStore.put(disconnectLimitFlag, true)
                        stop()
                        return
                    }

                    // 连接中则延后重试
                    if (connector.isConnecting) {
                        TZLog.i(
                            tag,
                            "cause isConnecting() rtn true, so we delay this try"
                        )
                        connector.mainHandler.removeCallbacks(this)
                        connector.mainHandler.postDelayed(this, delayMillis) //x ms后再触发
                        return
                    }

                    // Reconnects to bestReConnection's address, or none when it is null, leaving
                    // the choice to ConnectionManager.
                    if (!connector.isConnected) {
                        TZLog.i(tag, "isConnected() return false , so we call startConnect")
                        connector.startConnect(
                            connector.connectionManager.bestReConnection?.ipAndPort,
                            ConnectReason.Default,
                            true)
                        attempts += 1
                        connector.mainHandler.removeCallbacks(this)
                        connector.mainHandler.postDelayed(this, delayMillis) //x ms后再触发
                    } else {
                        TZLog.i(tag, "isConnected() return true , so we stop reconnect")
                        stop()
                    }
                } catch (e: Throwable) {
                    // Errors stop the task without setting the limit flag, so a later qualifying
                    // disconnect can restart it.
                    TZLog.i(tag, e.message.toString())
                    stop()
                }
            }
        }
}
