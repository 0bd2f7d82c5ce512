// Stand-in for the app's server behind libtzim, its part for calls: call requests, rates, conference calls, blocks and call history: each answer built from the request and what ServerStandIn keeps.
package me.syvovik.app.im.tp;

final class ServerCalls implements ServerStandIn.Part {
}
