// Stand-in for Flutter's Dart executor (not served here): it runs no Dart, and only owns the
// messenger that the Dart side's channel calls arrive through.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
