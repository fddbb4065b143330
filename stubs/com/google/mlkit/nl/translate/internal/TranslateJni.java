/*
 * Stand-in for ML Kit's on-device translator (not served by any registry here); members follow in
 * the offline-translation work.
 */
package com.google.mlkit.nl.translate.internal;

public class TranslateJni {
}
