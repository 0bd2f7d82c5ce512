package me.core.app.im.util

import me.core.app.im.datatype.PackageProduct
import me.core.app.im.googleplay.isUserHasFreeTrialChance

/** True when the product offers a free trial that this user can still take. */
fun hasFreeTrialChance(product: PackageProduct?): Boolean = isUserHasFreeTrialChance(product?.productId)
