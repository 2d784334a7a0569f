// The popup's script: calls the app through the bridge named "JsBridge" and takes its replies.
function call(name, data) { window.JsBridge.callAppFunc(name, data, Date.now() % 100000); }
function share() { call('shareApp', JSON.stringify({package_name: 'com.whatsapp', share_url: location.href})); }
function onAppFunctionCallback(json) { console.log(json); }
