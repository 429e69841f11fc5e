// Stand-in for Fast Android Networking (not served by the registry): only the members this app calls.
package com.androidnetworking.common;

/** Request priority; accepted by the builders and otherwise ignored. */
public enum Priority {
    HIGH
}
