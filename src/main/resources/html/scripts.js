// Fills the "graphs" element from graphs.js: a table of contents, then each category's charts.
(function () {
    var container = document.getElementById("graphs");
    var toc = document.createElement("ul");
    var category = null;
    container.appendChild(toc);
    graphs.graphs.forEach(function (g) {
        if (g.category !== category) {
            category = g.category;
            var heading = document.createElement("h2");
            heading.textContent = category;
            container.appendChild(heading);
        }
        var item = document.createElement("li");
        var link = document.createElement("a");
        link.href = "#" + g.id;
        link.textContent = g.category + ": " + g.title;
        item.appendChild(link);
        toc.appendChild(item);

        var chart = document.createElement("div");
        chart.className = "chart";
        chart.id = g.id;
        var title = document.createElement("h3");
        title.textContent = g.title;
        chart.appendChild(title);
        if (g.fname === "nodata") {
            var none = document.createElement("p");
            none.className = "nodata";
            none.textContent = "No data";
            chart.appendChild(none);
        } else {
            var img = document.createElement("img");
            img.src = "png-files/" + g.fname;
            img.title = g.title;
            chart.appendChild(img);
        }
        container.appendChild(chart);
    });
})();
