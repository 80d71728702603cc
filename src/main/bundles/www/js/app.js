// Hides the native splash once Cordova is ready.
document.addEventListener("deviceready", function () {
    cordova.exec(null, null, "SplashScreen", "hide", []);
}, false);
