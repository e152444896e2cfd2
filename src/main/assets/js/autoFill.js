// Fills the saved credentials of this page into its inputs (the app sets credentialsMap and savedHostPath).
(function () {
    var credentialsMap = {};
    __SELNERA_CREDENTIAL_FILLING_SET_CREDENTIALS_MAP__
    var filled = false;
    document.querySelectorAll("input").forEach(function (input) {
        var key = input.name || input.id;
        if (key && credentialsMap[key] !== undefined) {
            input.value = credentialsMap[key];
            input.dispatchEvent(new Event("input", { bubbles: true }));
            filled = true;
        }
    });
    if (!filled) return;
    __SELNERA_CREDENTIAL_FILLING_AFTER_FILLED__
    App.receive(JSON.stringify({ action: "webCredentialsFilled", payload: savedHostPath }));
})();
