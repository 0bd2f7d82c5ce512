// Stand-in for the app's server behind libtzim, its part for private numbers: prices, settings, renewals, and top-up: each answer built from the request and what ServerStandIn keeps.
package me.syvovik.app.im.tp;

final class ServerNumbers implements ServerStandIn.Part {
}
