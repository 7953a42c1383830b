/* Rollover of chart pages: over a map area, shows its text next to the pointer in the
   chart's dwell style and outlines its highlight shapes (or the area itself) in the chart's
   highlight style; in charts marked data-ajax="true", drill-down links load in place. */
(function () {
  var tip = null, canvas = null, titled = null;

  function chartOf(el) {
    while (el && !(el.className && (' ' + el.className + ' ').indexOf(' bnchart ') >= 0))
      el = el.parentNode;
    return el;
  }

  function shapes(area) {
    var spec = area.getAttribute('data-highlight'), list = [], parts, i, p;
    if (!spec)
      return [{ type: area.getAttribute('shape'), c: area.getAttribute('coords').split(',') }];
    parts = spec.split(';');
    for (i = 0; i < parts.length; i++) {
      p = parts[i].split(':');
      list.push({ type: p[0], c: p[1].split(',') });
    }
    return list;
  }

  function outline(chart, area) {
    var img = chart.getElementsByTagName('img')[0], style, ctx, list, i, j, c;
    style = chart.getAttribute(area.className == 'legendHighlight' ? 'data-legendhighlight' : 'data-dwellhighlight');
    if (!img || !style || !document.createElement('canvas').getContext)
      return;
    style = style.split(';');
    canvas = document.createElement('canvas');
    canvas.width = img.width;
    canvas.height = img.height;
    canvas.style.cssText = 'position:absolute;pointer-events:none;left:' + img.offsetLeft + 'px;top:' + img.offsetTop + 'px';
    chart.appendChild(canvas);
    ctx = canvas.getContext('2d');
    list = shapes(area);
    ctx.beginPath();
    for (i = 0; i < list.length; i++) {
      c = list[i].c;
      if (list[i].type == 'rect') {
        ctx.rect(+c[0], +c[1], c[2] - c[0], c[3] - c[1]);
      } else {
        ctx.moveTo(+c[0], +c[1]);
        for (j = 2; j + 1 < c.length; j += 2)
          ctx.lineTo(+c[j], +c[j + 1]);
        ctx.closePath();
      }
    }
    if (style[0]) { ctx.fillStyle = style[0]; ctx.fill(); }
    if (style[1]) { ctx.strokeStyle = style[1]; ctx.lineWidth = +style[2] || 1; ctx.stroke(); }
  }

  function move(e) {
    if (tip) {
      tip.style.left = (e.pageX + 12) + 'px';
      tip.style.top = (e.pageY + 12) + 'px';
    }
  }

  function hide() {
    if (tip) tip.parentNode.removeChild(tip);
    if (canvas) canvas.parentNode.removeChild(canvas);
    if (titled) titled.area.title = titled.title;
    tip = canvas = titled = null;
  }

  function show(e, area) {
    var chart = chartOf(area), text = area.getAttribute('alt');
    hide();
    if (!chart)
      return;
    if (area.title) {
      // the dwell replaces the browser's own tooltip
      titled = { area: area, title: area.title };
      area.title = '';
    }
    if (text) {
      tip = document.createElement('div');
      tip.style.cssText = 'position:absolute;z-index:1000;white-space:nowrap;padding:2px;' +
        (chart.getAttribute('data-dwell') || 'background:#ffffe1;border:1px solid #000;font:12px sans-serif');
      tip.appendChild(document.createTextNode(text));
      document.body.appendChild(tip);
      move(e);
    }
    outline(chart, area);
  }

  document.addEventListener('mouseover', function (e) {
    if (e.target.tagName == 'AREA') show(e, e.target);
  });
  document.addEventListener('mousemove', move);
  document.addEventListener('mouseout', function (e) {
    if (e.target.tagName == 'AREA') hide();
  });
  document.addEventListener('click', function (e) {
    var area = e.target, chart, href, req;
    if (area.tagName != 'AREA' || !(chart = chartOf(area)) || chart.getAttribute('data-ajax') != 'true')
      return;
    href = area.getAttribute('href');
    if (!href || href.indexOf('javascript:') == 0)
      return;
    e.preventDefault();
    req = new XMLHttpRequest();
    req.open('GET', href);
    req.onload = function () {
      if (req.status == 200) {
        hide();
        chart.innerHTML = req.responseText;
      }
    };
    req.send();
  });
})();
