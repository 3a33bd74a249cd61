/*
 * Empty package-private class with no members.
 */
package com.game.tool;

final class Constants {
}
