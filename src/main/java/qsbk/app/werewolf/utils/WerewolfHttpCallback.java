package qsbk.app.werewolf.utils;

/**
 * The app's HTTP callback: every method keeps the do-nothing defaults of the core callback.
 */
public class WerewolfHttpCallback extends qsbk.app.core.a.HttpCallback {
}
