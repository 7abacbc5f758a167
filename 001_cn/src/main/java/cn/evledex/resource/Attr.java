/*
 * Empty final class for attribute resource constants.
 */
package cn.evledex.resource;

public final class Attr {
}
