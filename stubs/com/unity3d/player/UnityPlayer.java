package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player. The engine is not rebuilt here: UnitySendMessage keeps
 * and prints each message that it gets, so a run shows what reached the game.
 */
public class UnityPlayer {
    /** Each message as {gameObject, methodName, message}, oldest first. */
    public static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        messages.add(new String[] {gameObject, methodName, message});
        System.out.println("Unity " + gameObject + "." + methodName + ": " + message);
    }
}
