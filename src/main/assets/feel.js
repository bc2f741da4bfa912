/*
 * Page look, injected after engine.js: reports the page's colour to AwolBridge
 * ({fn:'theme', a: colour}) from its theme-color meta or its background, whenever it changes,
 * so WebActivity paints its bars to match; __awolTheme() reports it again.
 */
(function () {
  if (window.__awolTheme) return;
  var last = '';

  function color() {
    var meta = document.querySelector('meta[name="theme-color"]');
    if (meta && meta.content) return meta.content.trim();
    var els = [document.body, document.documentElement];
    for (var i = 0; i < els.length; i++) {
      if (!els[i]) continue;
      var c = getComputedStyle(els[i]).backgroundColor;
      // A transparent background says nothing about the page's colour.
      if (c && c !== 'transparent' && !/rgba\([^)]*,\s*0\)$/.test(c)) return c;
    }
    return '';
  }

  function report() {
    var c = color();
    if (!c || c === last || !window.AwolBridge) return;
    last = c;
    window.AwolBridge.postMessage(JSON.stringify({fn: 'theme', a: c}));
  }

  window.__awolTheme = function () {
    last = '';
    report();
  };
  document.addEventListener('DOMContentLoaded', report);
  window.addEventListener('load', report);
  setInterval(report, 2000);
})();
