// Reports the text and password inputs of a form with a password when it is submitted.
(function () {
    document.querySelectorAll("form").forEach(function (form) {
        if (form.selneraLoginDetection || !form.querySelector("input[type=password]")) return;
        form.selneraLoginDetection = true;
        form.addEventListener("submit", function () {
            var text = {}, pass = {};
            form.querySelectorAll("input").forEach(function (input) {
                var key = input.name || input.id;
                if (!key || !input.value) return;
                if (input.type === "password") pass[key] = input.value;
                else if (input.type === "text" || input.type === "email") text[key] = input.value;
            });
            if (Object.keys(pass).length > 0) {
                App.receive(JSON.stringify({ action: "webCredentialsFound", payloadJson: { text: text, pass: pass } }));
            }
        });
    });
})();
