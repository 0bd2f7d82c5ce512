// Stand-in for the app's server behind libtzim, its part for credits: check-in levels and history, redeem codes, lottery, gifts, offer walls, products, ad lists: each answer built from the request and what ServerStandIn keeps.
package me.syvovik.app.im.tp;

final class ServerCredits implements ServerStandIn.Part {
}
