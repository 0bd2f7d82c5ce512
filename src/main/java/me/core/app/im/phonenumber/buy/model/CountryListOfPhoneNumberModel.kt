/*
 * Fetches the purchasable-country list from the server and turns it into display data for the
 * purchase page. obtainCountryListData bridges the callback-based edge request into a coroutine.
 * convertToCountryListOfPhoneNumberDataForUI then maps each of the three server groups entry by
 * entry, building a label like name(+code), a flag drawable and a tag string. The tag of the entry
 * with code "1" is swapped for the free tag whenever PrivatePhoneNumberManager reports free buying
 * available, and the code "1-CA" is special-cased to Canada with prefix 1.
 */
package me.core.app.im.phonenumber.buy.model

import app.phonenumber.util.getStringSafely
import kotlinx.coroutines.suspendCancellableCoroutine
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager
import me.core.app.im.util.SharedPreferencesUtil
import me.core.app.im.util.ToolsForCountryCode
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog
import me.syvovik.im.core.edgehttp.DtBaseModel
import me.syvovik.im.core.edgehttp.DtHttpUtil
import me.syvovik.im.core.edgehttp.DtRequestCallBack
import me.syvovik.im.core.edgehttp.DtRequestFailedReason
import me.syvovik.im.core.edgehttp.DtRequestParams
import java.util.Locale
import kotlin.coroutines.resume

object CountryListOfPhoneNumberModel{
    /**
     * Suspends until the request callback fires; returns null when the request fails or the
     * response carries no data, otherwise the converted UI model.
     */
    suspend fun obtainCountryListData(): CountryListOfPhoneNumberDataForUI? {
        val params = DtRequestParams()
        params.add("actionType", "2")
        val dtBaseModel: DtBaseModel<CountryListOfPhoneNumberDataFromServer>? =
            suspendCancellableCoroutine { continuation ->
                DtHttpUtil.edgeRequest(
                    "/pstn/getNumberCountries",
                    params,
                    object : DtRequestCallBack<DtBaseModel<CountryListOfPhoneNumberDataFromServer>>() {
                        override fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
                            TZLog.i(
                                "EdgeHttp.DtHttpUtil",
                                "DtHttp Request Failed " + requestFailedReason.reason
                            )
                            // A failed request resumes with null, so the caller sees the same
                            // result as for a response without data.
                            continuation.resume(null)
                        }

                        override fun onRequestSuccessful(data: DtBaseModel<CountryListOfPhoneNumberDataFromServer>) {
                            continuation.resume(data)
                        }
                    })
            }
        val countryListDataFromServer: CountryListOfPhoneNumberDataFromServer? = dtBaseModel?.data
        // The return inside let exits the whole function, so the trailing null is reached only
        // when the response or its data is null.
        countryListDataFromServer?.let {countryListDataFromServer ->
            val data = convertToCountryListOfPhoneNumberDataForUI(countryListDataFromServer)
            return data
        }
        return null
    }

    /**
     * The server's other group becomes the UI's international list; all three groups go through
     * the same per-entry mapping, and recommend also carries hasPurchased.
     */
    private fun convertToCountryListOfPhoneNumberDataForUI(
        data: CountryListOfPhoneNumberDataFromServer
    )  : CountryListOfPhoneNumberDataForUI {

        val bestSell: MutableList<CountryListOfPhoneNumberDataForUI.BestSell> = data.bestSell.map {
            safeValue ->
            var flag = safeValue.flag
            // For code "1" with free buying available, the server flag is replaced by -1, e.g.
            // flag 3 (hot) becomes the uppercased free tag.
            if (isUS(safeValue.cc) && PrivatePhoneNumberManager.getInstance().isFreeBuyAvailable()) {
                flag = -1
            }
            return@map CountryListOfPhoneNumberDataForUI.BestSell(
                countryNamePlusCountryCode(safeValue.cc),
                countryCodeToCountryFlagResourceId(safeValue.cc),
                flagToStateDescription(flag)
            )
        }.toMutableList()

        val recommend: MutableList<CountryListOfPhoneNumberDataForUI.Recommend> = data.recommend.map {
            safeValue ->
            var flag = safeValue.flag
            if (isUS(safeValue.cc) && PrivatePhoneNumberManager.getInstance().isFreeBuyAvailable()) {
                flag = -1
            }
            return@map CountryListOfPhoneNumberDataForUI.Recommend(
                countryNamePlusCountryCode(safeValue.cc),
                countryCodeToCountryFlagResourceId(safeValue.cc),
                flagToStateDescription(flag),
                safeValue.hasPurchased == 1
            )
        }.toMutableList()

        val other: MutableList<CountryListOfPhoneNumberDataForUI.International> = data.other.map {
            safeValue ->
            var flag = safeValue.flag
            if (isUS(safeValue.cc) && PrivatePhoneNumberManager.getInstance().isFreeBuyAvailable()) {
                flag = -1
            }
            return@map CountryListOfPhoneNumberDataForUI.International(
                countryNamePlusCountryCode(safeValue.cc),
                countryCodeToCountryFlagResourceId(safeValue.cc),
                flagToStateDescription(flag)
            )
        }.toMutableList()

        return CountryListOfPhoneNumberDataForUI(
            international = other,
            bestSell = bestSell,
            recommend = recommend
        )
    }

    /**
     * @param code -1 free, 1 advanced, 2 local, 3 hot, 4 new
     */
    private fun flagToStateDescription(code: Int): String {
        // Unknown codes, including the 0 default from missing JSON fields, give an empty tag.
        var configCode = code
        return when (configCode) {
            1 -> getStringSafely(R.string.number_tag_advanced)
            2 -> getStringSafely(R.string.number_tag_local)
            3 -> getStringSafely(R.string.number_tag_hot)
            4 -> getStringSafely(R.string.number_tag_new)
            -1 -> getStringSafely(R.string.select_country_free).uppercase(Locale.US)
            else -> ""
        }
    }

    /**
     * returns name+(+number) pair for server ccNumbers
     */
    private fun countryNamePlusCountryCode(countryCode: String): String {
        val countryName: String = countryCodeToCountryName(countryCode)
        // Example: "1-CA" gives the Canada string followed by (+1), while "44" gives its looked-up
        // name followed by (+44).
        val prefix: String = if ("1-CA" == countryCode) "1" else countryCode
        return "$countryName(+$prefix)"
    }

    /**
     * True for the US country code.
     */
    private fun isUS(cc: String): Boolean {
        // Plain string compare, so "1-CA" is not treated as the US code.
        return "1" == cc
    }

    private fun isUSUserWithFreeNumberAccess(): Boolean {
        return SharedPreferencesUtil.getQueryFreeChance() == 1
    }

    private fun countryCodeToCountryName(countryCode: String): String {
        // Only "1-CA" bypasses the generic lookup; every other code must parse as a Short, so a
        // non-numeric code throws NumberFormatException.
        when (countryCode) {
            "1-CA" -> return getStringSafely(R.string.canada)
        }

        //generic logic:
        return ToolsForCountryCode.getCountryNameForCountryCode(
            countryCode.toShort()
        )
    }

    /**
     * Canada is handled before parsing because "1-CA" would fail toInt; other codes are mapped to
     * a provider type and then to that type's flag drawable.
     */
    fun countryCodeToCountryFlagResourceId(countryCode: String): Int {
        if ("1-CA" == countryCode) {
            return R.drawable.ic_country_ca
        }

        val providerType =
            PrivatePhoneNumberManager.getInstance().mapProviderToPhoneType(countryCode.toInt())
        return PrivatePhoneNumberManager.getInstance().getFlagResByType(providerType)
    }

}
