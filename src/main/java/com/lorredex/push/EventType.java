package com.lorredex.push;

/**
 * Kind of an emitted event: "event" goes to the event topic, "track" to the track topic.
 */
enum EventType {
    event,
    track
}
