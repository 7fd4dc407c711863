#!/usr/bin/env bash
# Starts the plug-in in the Eclipse 4 workbench on Equinox, from the bundles that `mvn install` gathered in
# runtime/target/plugins. Run from anywhere; the workspace and configuration go to runtime/target/.
set -euo pipefail
cd "$(dirname "$0")/runtime/target"
plugins="$PWD/plugins"
[ -d "$plugins" ] || { echo "build first: mvn -B install -DskipTests" >&2; exit 1; }
mkdir -p configuration
bundles=()
for jar in "$plugins"/*.jar; do
	case "$(basename "$jar")" in
		org.eclipse.osgi-*) continue ;;
		org.apache.felix.scr-*|org.apache.aries.spifly.dynamic.bundle-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*)
			bundles+=("reference:file:$jar@2:start") ;;
		org.eclipse.core.runtime-*) bundles+=("reference:file:$jar@4:start") ;;
		*) bundles+=("reference:file:$jar") ;;
	esac
done
{
	echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "eclipse.application=org.eclipse.e4.ui.workbench.swt.E4Application"
} > configuration/config.ini
exec java -Djava.util.logging.config.file="$PWD/../logging.properties" -jar "$plugins"/org.eclipse.osgi-*.jar \
	-configuration "$PWD/configuration" -data "$PWD/workspace" -clean -consoleLog -clearPersistedState \
	-applicationXMI com.brametix.videocutjoin/Application.e4xmi "$@"
