#!/bin/bash
# 替身: XCA卡片(PIN 1234)、XCA CA及OCSP responder
set -e
D=$PWD/target/card
[ -f $D/ocsp.pid ] && kill $(cat $D/ocsp.pid) 2>/dev/null || true
rm -rf $D; mkdir -p $D/tokens; cd $D
echo "directories.tokendir = $D/tokens" > softhsm2.conf
export SOFTHSM2_CONF=$D/softhsm2.conf
softhsm2-util --init-token --free --label XCA --pin 1234 --so-pin 1234 >/dev/null
S=10$(openssl rand -hex 7 | tr a-f A-F)
printf 'name=XCA\nlibrary=/usr/lib/softhsm/libsofthsm2.so\n' > p11.cfg
printf 'V\t301231235959Z\t\t%s\tunknown\t/CN=school\n' $S > index.txt
{
openssl req -x509 -newkey rsa:2048 -nodes -subj /CN=XCA -days 3650 -keyout ca.key -out ca.crt
openssl req -newkey rsa:2048 -nodes -subj /CN=school -keyout key.pem -out req.csr
openssl x509 -req -in req.csr -CA ca.crt -CAkey ca.key -set_serial 0x$S -days 3650 -extfile <(echo authorityInfoAccess=OCSP\;URI:http://127.0.0.1:8888) -out user.crt
openssl pkcs12 -export -inkey key.pem -in user.crt -name school -passout pass:1234 -out user.p12
keytool -importkeystore -srckeystore user.p12 -srcstorepass 1234 -destkeystore NONE -deststoretype PKCS11 -deststorepass 1234 -addprovider SunPKCS11 -providerArg p11.cfg
} >card.log 2>&1
openssl ocsp -port 8888 -index index.txt -CA ca.crt -rsigner ca.crt -rkey ca.key >ocsp.log 2>&1 &
echo $! > ocsp.pid
echo $S | tee serial
