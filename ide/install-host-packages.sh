#!/usr/bin/env bash
# Installs, once, the Debian packages that the IDE host needs on a machine without a display:
# Xvfb and the GTK 3 libraries that SWT loads.
set -eu
command -v Xvfb > /dev/null && ldconfig -p | grep -q libgtk-3.so.0 && exit 0
export DEBIAN_FRONTEND=noninteractive
apt-get update -qq
apt-get install -y -qq xvfb libgtk-3-0 > /dev/null
