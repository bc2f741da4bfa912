/*
 * Site engine, injected at document start after the globals WebActivity sets:
 * __awolRecipe (the platform's recipe, blocks merged with common.blocks), __awolOff (rule ids of
 * switched-off toggles), __awolVisitOn, __awolMode ('block' or 'limit') and __awolCapped.
 * It hides the recipe's blocks ({id, css, feed}) with one style element: a block whose id is in
 * __awolOff stays shown, and a feed block hides only while the feed is closed (block mode, or
 * capped). It reports each route to AwolBridge ({fn:'route', a:'feed'|'other', b:path+query}),
 * posts visitPost, frozen and limitReached, and exposes __awol.setState({capped, reopen}).
 */
(function () {
  if (window.__awol) return;
  var recipe = window.__awolRecipe || {};
  var off = window.__awolOff || [];
  var mode = window.__awolMode || 'block';
  var capped = !!window.__awolCapped;
  var frozen = false;
  var route = null;
  var area = '';
  var style = null;

  function post(fn, a, b) {
    if (!window.AwolBridge) return;
    var m = {fn: fn};
    if (a !== undefined) m.a = a;
    if (b !== undefined) m.b = b;
    window.AwolBridge.postMessage(JSON.stringify(m));
  }

  function matches(list, path) {
    for (var i = 0; list && i < list.length; i++) {
      try {
        if (new RegExp(list[i]).test(path)) return true;
      } catch (e) {}
    }
    return false;
  }

  // While frozen the item on screen stays until the next route change.
  function feedClosed() {
    return mode === 'block' || (capped && !frozen);
  }

  function css() {
    var out = [];
    var blocks = recipe.blocks || [];
    for (var i = 0; i < blocks.length; i++) {
      var b = blocks[i];
      if (!b || !b.css || off.indexOf(b.id) >= 0) continue;
      if (b.feed && !feedClosed()) continue;
      out.push(b.css + '{display:none!important}');
    }
    return out.join('\n');
  }

  function applyStyle() {
    if (!style) style = document.createElement('style');
    style.textContent = css();
    var parent = document.head || document.documentElement;
    if (parent && style.parentNode !== parent) parent.appendChild(style);
  }

  function freeze(on) {
    frozen = on;
    var v = on ? 'hidden' : '';
    document.documentElement.style.overflow = v;
    if (document.body) document.body.style.overflow = v;
  }

  function check() {
    var r = location.pathname + location.search;
    if (r === route) return;
    var first = route === null;
    var from = area;
    route = r;
    area = matches(recipe.feed, location.pathname) && !matches(recipe.feedStay, location.pathname) ? 'feed' : 'other';
    if (frozen) freeze(false);
    applyStyle();
    if (window.__awolVisitOn && recipe.post) {
      var m = null;
      try { m = new RegExp(recipe.post).exec(location.pathname); } catch (e) {}
      // f: opened from the feed, s: from elsewhere on the site, a: arrived straight at it.
      if (m && m[1]) post('visitPost', m[1].slice(0, 64), first ? 'a' : from === 'feed' ? 'f' : 's');
    }
    post('route', area, r);
  }

  window.__awol = {
    setState: function (s) {
      var was = capped;
      if (s && 'capped' in s) capped = !!s.capped;
      if (!capped && frozen) freeze(false);
      applyStyle();
      if (!capped || mode !== 'limit' || area !== 'feed') return;
      // Landing on the feed again while capped closes it; becoming capped while on it lets the
      // item on screen finish.
      if ((s && s.reopen) || was) post('limitReached');
      else if (!frozen) {
        freeze(true);
        applyStyle();
        post('frozen');
      }
    }
  };

  ['pushState', 'replaceState'].forEach(function (k) {
    var orig = history[k];
    history[k] = function () {
      var res = orig.apply(this, arguments);
      setTimeout(check, 0);
      return res;
    };
  });
  window.addEventListener('popstate', check);
  document.addEventListener('DOMContentLoaded', function () {
    applyStyle();
    check();
  });
  setInterval(check, 1000);
  check();
})();
