// The stand-in market pages' script: Page.refresh asks the app for the stock code, then ends the
// pull to refresh.
var Page = {
  refresh: function () { location.href = 'cmd://props?get=symbol&callback=Page.show'; },
  show: function (props) {
    var el = document.getElementById('symbol');
    if (el) el.textContent = props.symbol;
    location.href = 'cmd://endRefreshing';
  },
  showtutorial: function () {}
};
