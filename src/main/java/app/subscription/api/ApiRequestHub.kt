package app.subscription.api

/** Holds the one SubscriptionApi the screens share. */
object ApiRequestHub {
    private val api = SubscriptionApi()

    fun getInstance(): SubscriptionApi = api
}
