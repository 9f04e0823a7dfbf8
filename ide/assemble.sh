#!/usr/bin/env bash
# Assembles the IDE host: the Eclipse 4.34 bundles that `mvn package` copied from Maven Central into
# target/ide-bundles, plus this plug-in's jar (and any extra bundle jars given), into one install folder
# with configuration/config.ini for the Equinox launcher.
#   Usage: ide/assemble.sh <install-dir> [extra-bundle.jar ...]
set -eu
top=$(cd "$(dirname "$0")/.." && pwd)
dir=$1; shift
src=$top/target/ide-bundles
rm -rf "$dir" && mkdir -p "$dir/plugins" "$dir/configuration"
dir=$(cd "$dir" && pwd)

# Jars without an OSGi manifest (batik, xml-apis-ext) or with a hard javax.servlet import (jxpath) are
# wrapped as one bundle each, exporting their packages and importing the rest dynamically.
wrap() { # <symbolic-name> <version> <jar>...
	local bsn=$1 ver=$2 tmp; shift 2
	tmp=$(mktemp -d)
	for j in "$@"; do (cd "$tmp" && unzip -qo "$j" -x 'META-INF/*' || true); done
	local pkgs
	pkgs=$(cd "$tmp" && find . -name '*.class' -printf '%h\n' | sort -u | sed 's|^\./||; s|/|.|g' | sed "s/\$/;version=\"$ver\"/" | paste -sd, -)
	mkdir -p "$tmp/META-INF"
	{ echo "Manifest-Version: 1.0"; echo "Bundle-ManifestVersion: 2"; echo "Bundle-SymbolicName: $bsn"
	  echo "Bundle-Version: $ver"; echo "Export-Package: $pkgs" | fold -w 70 | sed '2,$s/^/ /'; echo "DynamicImport-Package: *"; } > "$tmp/MANIFEST.MF"
	jar --create --file "$dir/plugins/$bsn-$ver.jar" --manifest "$tmp/MANIFEST.MF" -C "$tmp" .
	rm -rf "$tmp"
}
wrap org.apache.batik.css 1.17.0 "$src"/batik-*.jar "$src"/xml-apis-ext-*.jar
wrap org.apache.commons.jxpath 1.3.0 "$src"/commons-jxpath-*.jar

for j in "$src"/*.jar "$top"/target/com.ca.endevor.ui-*.jar; do
	case "${j##*/}" in batik-*|xml-apis-ext-*|commons-jxpath-*|*-tests.jar) continue;; esac
	cp "$j" "$dir/plugins/"
done
cp "$@" "$dir/plugins/" 2>/dev/null || [ $# = 0 ]

bundles=""
for j in "$dir"/plugins/*.jar; do
	n=${j##*/}
	case "$n" in
		org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*) continue;;
		org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s="@2:start";;
		org.eclipse.core.runtime-*) s="@4:start";;
		*) s="";;
	esac
	bundles="$bundles${bundles:+,}reference:file:$j$s"
done
cat > "$dir/configuration/config.ini" <<EOF
osgi.framework=file:$(ls "$dir"/plugins/org.eclipse.osgi-[0-9]*.jar)
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.pluginCustomization=$top/ide/plugin_customization.ini
EOF
echo "$dir"
