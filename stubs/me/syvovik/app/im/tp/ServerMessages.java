// Stand-in for the app's server behind libtzim, its part for messages: groups, the SMS gateway and SMS sending: each answer built from the request and what ServerStandIn keeps.
package me.syvovik.app.im.tp;

final class ServerMessages implements ServerStandIn.Part {
}
