/*
 * Stand-in for Apache Cordova 3.7.2's cordova.js for Android. cordova.exec hands each call to the
 * native side (_cordovaNative, see stubs/java/org/apache/cordova/ExposedJsApi.java) and delivers the
 * results it queues; "deviceready" fires once the page's document has loaded.
 */
(function () {
    var callbacks = {};
    var nextId = 0;
    var STATUS_OK = 1;

    function deliver(text) {
        var messages = JSON.parse(text || "[]");
        for (var i = 0; i < messages.length; i++) {
            var message = messages[i];
            var callback = callbacks[message.callbackId];
            if (!callback) {
                continue;
            }
            if (!message.keepCallback) {
                delete callbacks[message.callbackId];
            }
            var handler = message.status === STATUS_OK ? callback.success : callback.fail;
            if (handler) {
                handler(message.message);
            }
        }
    }

    window.cordova = {
        version: "3.7.2",
        exec: function (success, fail, service, action, args) {
            var callbackId = service + nextId++;
            callbacks[callbackId] = {success: success, fail: fail};
            deliver(window._cordovaNative.exec(service, action, callbackId, JSON.stringify(args || [])));
        }
    };

    setInterval(function () {
        deliver(window._cordovaNative.retrieveJsMessages());
    }, 100);

    document.addEventListener("DOMContentLoaded", function () {
        var event = document.createEvent("Events");
        event.initEvent("deviceready", false, false);
        document.dispatchEvent(event);
    });
})();
