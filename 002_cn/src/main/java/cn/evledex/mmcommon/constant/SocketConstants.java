/*
 * An empty class that declares no fields or methods.
 */
package cn.evledex.mmcommon.constant;

public class SocketConstants {
}
