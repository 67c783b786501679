/*
 * Declares an empty package-private class with no members.
 */
package com.tm.v.speedtest;

final class SpeedTestHelper
{
}
