-- Sample data. It stands in for the server's sync that fills the local database.
-- Load after the schema: cat src/main/resources/schema.sql stubs/sample.sql | sqlite3 keikopos.db
INSERT OR REPLACE INTO supplier (kode, nama) VALUES ('SUP01', 'PT Sumber Rejeki'), ('SUP02', NULL);
INSERT OR REPLACE INTO barang (kode, nama, tipe_produk, harga, harga_jual, kode_supplier) VALUES
    ('BRG001', 'Beras Pandan Wangi 5kg', 'BARANG', 72000, 75000, 'SUP01'),
    ('BRG002', 'Minyak Goreng 2L', 'BARANG', NULL, 38000, 'SUP01'),
    ('BRG003', 'Gula Pasir 1kg', 'BARANG', 17500, 18000, 'SUP02'),
    ('BRG004', 'Kopi Bubuk 200g', 'BARANG', NULL, 24000, 'SUP02'),
    ('BRG005', 'Teh Celup isi 25', 'BARANG', 9000, 9500, 'SUP01'),
    ('JSA001', 'Jasa Antar', 'JASA', NULL, 10000, NULL),
    ('JSA002', 'Jasa Bungkus Kado', 'JASA', NULL, 5000, NULL),
    ('PKT001', 'Paket Sembako Hemat', 'PAKET', 140000, 150000, 'SUP01');
DELETE FROM stok;
INSERT INTO stok (kode, lokasi, stok) VALUES
    ('BRG001', 'TOKO', 12), ('BRG001', 'GUDANG', 40),
    ('BRG002', 'TOKO', 8), ('BRG002', 'GUDANG', 24),
    ('BRG003', 'TOKO', 30), ('BRG004', 'GUDANG', 15),
    ('BRG005', 'TOKO', 50), ('BRG005', 'GUDANG', 100),
    ('PKT001', 'TOKO', 5);
DELETE FROM barang_varian;
INSERT INTO barang_varian (kode_barang, nilai1, nilai2, stok) VALUES ('BRG004', 'Robusta', NULL, 9), ('BRG004', 'Arabika', 'Halus', 6);
DELETE FROM barang_batch;
INSERT INTO barang_batch (kode_barang, no_batch, lokasi, stok) VALUES ('BRG002', 'B2612', 'TOKO', 8), ('BRG002', 'B2701', 'GUDANG', 24);
DELETE FROM barang_unit;
INSERT INTO barang_unit (kode_barang, status, stok) VALUES ('PKT001', 'TERSEDIA', 3), ('PKT001', 'TERJUAL', 1);
DELETE FROM harga_pelanggan;
INSERT INTO harga_pelanggan (kode_barang, tipe, harga) VALUES ('BRG001', 'GROSIR', 70000), ('BRG003', 'GROSIR', 17000);
INSERT OR REPLACE INTO coa_group (id, nama, category_id) VALUES (1, 'Pendapatan', 4), (2, 'Beban Operasional', 5);
INSERT OR REPLACE INTO coa_header (id, nama, group_id) VALUES (10, 'Penjualan', 1), (20, 'Beban Umum', 2), (21, 'Beban Utilitas', 2);
INSERT OR REPLACE INTO coa_akun (kode_akun, nama, header_id) VALUES
    ('4-1001', 'Penjualan Barang', 10),
    ('5-2001', 'Biaya Sewa Toko', 20),
    ('5-2002', 'Biaya Gaji Karyawan', 20),
    ('5-2101', 'Biaya Listrik', 21),
    ('5-2102', 'Biaya Air', 21);
