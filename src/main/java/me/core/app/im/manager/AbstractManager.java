/*
 * Empty abstract base that declares no members for manager classes.
 */
package me.core.app.im.manager;

abstract public class AbstractManager {

}
