package cn.sharesdk.onekeyshare;

/**
 * Stand-in for ShareSDK's share page themes, which no registry serves.
 */
public enum OnekeyShareTheme {
    CLASSIC
}
