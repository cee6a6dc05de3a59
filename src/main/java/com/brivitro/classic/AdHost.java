package com.brivitro.classic;

/**
 * What an ad plug-in shows its ads for, handed to AdPlugin.show and showInGroup.
 */
public interface AdHost {
}
