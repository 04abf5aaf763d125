#!/bin/sh
# Installs the stand-in for AIX's aclget (stubs/aclget) as /usr/bin/aclget, and Debian's acl
# package, whose getfacl it reads, when getfacl is missing. Run as root.
set -e
cd "$(dirname "$0")"
if ! command -v getfacl >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y acl
fi
cp aclget /usr/bin/aclget
chmod 755 /usr/bin/aclget
