/*
 * Empty final class with no members, fields or behavior of its own.
 */
package app.spotify.music;

public final class MyApplication_ComponentTreeDeps {
}
