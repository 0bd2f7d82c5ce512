/*
 * Plain data for the country-list UI, split into best-sell, international and recommend sections.
 * Every row carries a display name, a flag drawable ID and a state text. Only Recommend rows also
 * track purchase state.
 */
package me.core.app.im.phonenumber.buy.model

data class CountryListOfPhoneNumberDataForUI(
    val bestSell: List<BestSell> = emptyList(),
    val international: List<International> = emptyList(),
    val recommend: List<Recommend> = emptyList()
) {
    data class BestSell(
        val countryNameWithCC: String = "",
        val countryFlagResourceID: Int = 0,
        val stateDescription: String = ""
    )

    data class Recommend(
        val countryNameWithCC: String = "",
        val countryFlagResourceID: Int = 0,
        val stateDescription: String = "",
        val hasPurchased:Boolean = false
    ) {
        /**
         * 获取是否应该显示 Recommend
         */
        fun isRecommend(): Boolean{
            // A country the user has already purchased is not recommended. Because hasPurchased
            // defaults to false, a row is recommended unless it is explicitly marked as purchased.
            return !hasPurchased
        }
    }

    data class International(
        val countryNameWithCC: String = "",
        val countryFlagResourceID: Int = 0,
        val stateDescription: String = ""
    )
}
