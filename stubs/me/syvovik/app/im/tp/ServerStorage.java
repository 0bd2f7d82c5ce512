// Stand-in for the app's server behind libtzim, its part for storage: the backup space and its files: each answer built from the request and what ServerStandIn keeps.
package me.syvovik.app.im.tp;

final class ServerStorage implements ServerStandIn.Part {
}
