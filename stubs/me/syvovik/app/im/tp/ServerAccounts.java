// Stand-in for the app's server behind libtzim, its part for accounts: email and phone links, devices, deactivation, passwords, invite support: each answer built from the request and what ServerStandIn keeps.
package me.syvovik.app.im.tp;

final class ServerAccounts implements ServerStandIn.Part {
}
